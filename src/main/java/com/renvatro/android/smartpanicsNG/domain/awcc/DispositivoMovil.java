package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Describes a mobile device, with fields for vehicle, person and pet details in one shape. Every
 * key is named explicitly, so renaming a Java field does not change the JSON.
 */
public class DispositivoMovil  {

    /**
     * Capitalized keys must match the server exactly; Gson ignores unknown keys and leaves missing
     * ones at their defaults.
     */
    @SerializedName("Name")
    private String name;
    @SerializedName("Brand")
    private String brand;
    @SerializedName("Colour")
    private String colour;
    @SerializedName("CompaniaSIM1")
    private String companiasim1;
    @SerializedName("CompaniaSIM2")
    private String companiasim2;
    @SerializedName("Domain")
    private String domain;
    /**
     * The int fields default to 0 when absent, so 0 cannot be told apart from a value that was
     * never sent.
     */
    @SerializedName("DriverId")
    private int driverid;
    @SerializedName("DriverTypeId")
    private int drivertypeid;
    @SerializedName("Id")
    private int id;
    @SerializedName("MascotaColor")
    private String mascotacolor;
    /**
     * Dates are kept as strings here; no format is applied or checked.
     */
    @SerializedName("MascotaFechaNacimiento")
    private String mascotafechanacimiento;
    @SerializedName("MascotaGenero")
    private String mascotagenero;
    @SerializedName("MascotaRaza")
    private String mascotaraza;
    @SerializedName("MaxSpeed")
    private int maxspeed;
    @SerializedName("Model")
    private String model;
    @SerializedName("NroChasis")
    private String nrochasis;
    @SerializedName("NroMotor")
    private String nromotor;
    @SerializedName("Odometer")
    private int odometer;
    @SerializedName("OdometerDate")
    private String odometerdate;
    @SerializedName("OtroTextoLibre")
    private String otrotextolibre;
    @SerializedName("OwnerId")
    private int ownerid;
    @SerializedName("OwnerTypeId")
    private int ownertypeid;
    @SerializedName("PersonaDNI")
    private String personadni;
    @SerializedName("PersonaFechaNacimiento")
    private String personafechanacimiento;
    @SerializedName("PersonaGenero")
    private String personagenero;
    /**
     * Photo data is kept as a plain string alongside its type tag in phototype.
     */
    @SerializedName("Photo")
    private String photo;
    @SerializedName("PhotoType")
    private String phototype;
    @SerializedName("SIM1")
    private String sim1;
    @SerializedName("SIM2")
    private String sim2;
    /**
     * Brand and model for vehicles are numeric ids, while brand and model above are free text.
     */
    @SerializedName("VehicleBrand")
    private int vehiclebrand;
    @SerializedName("VehicleModel")
    private int vehiclemodel;
    @SerializedName("VehicleType")
    private String vehicletype;
    @SerializedName("Year")
    private int year;

    /**
     * Serializes using the SerializedName keys above, so the output matches the incoming format.
     * Gson leaves out null strings by default, but ints are always written, even when 0.
     */
    public String getJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     *
     * @return
     * The year
     */
    public int getYear() {
        return year;
    }

    /**
     *
     * @param year
     * The Year
     */
    public void setYear(int year) {
        this.year = year;
    }

    /**
     *
     * @return
     * The vehicletype
     */
    public String getVehicletype() {
        return vehicletype;
    }

    /**
     *
     * @param vehicletype
     * The VehicleType
     */
    public void setVehicletype(String vehicletype) {
        this.vehicletype = vehicletype;
    }

    /**
     *
     * @return
     * The vehiclemodel
     */
    public int getVehiclemodel() {
        return vehiclemodel;
    }

    /**
     *
     * @param vehiclemodel
     * The VehicleModel
     */
    public void setVehiclemodel(int vehiclemodel) {
        this.vehiclemodel = vehiclemodel;
    }

    /**
     *
     * @return
     * The vehiclebrand
     */
    public int getVehiclebrand() {
        return vehiclebrand;
    }

    /**
     *
     * @param vehiclebrand
     * The VehicleBrand
     */
    public void setVehiclebrand(int vehiclebrand) {
        this.vehiclebrand = vehiclebrand;
    }

    /**
     *
     * @return
     * The sim2
     */
    public String getSim2() {
        return sim2;
    }

    /**
     *
     * @param sim2
     * The SIM2
     */
    public void setSim2(String sim2) {
        this.sim2 = sim2;
    }

    /**
     *
     * @return
     * The sim1
     */
    public String getSim1() {
        return sim1;
    }

    /**
     *
     * @param sim1
     * The SIM1
     */
    public void setSim1(String sim1) {
        this.sim1 = sim1;
    }

    /**
     *
     * @return
     * The phototype
     */
    public String getPhototype() {
        return phototype;
    }

    /**
     *
     * @param phototype
     * The PhotoType
     */
    public void setPhototype(String phototype) {
        this.phototype = phototype;
    }

    /**
     *
     * @return
     * The photo
     */
    public String getPhoto() {
        return photo;
    }

    /**
     *
     * @param photo
     * The Photo
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     *
     * @return
     * The personagenero
     */
    public String getPersonagenero() {
        return personagenero;
    }

    /**
     *
     * @param personagenero
     * The PersonaGenero
     */
    public void setPersonagenero(String personagenero) {
        this.personagenero = personagenero;
    }

    /**
     *
     * @return
     * The personafechanacimiento
     */
    public String getPersonafechanacimiento() {
        return personafechanacimiento;
    }

    /**
     *
     * @param personafechanacimiento
     * The PersonaFechaNacimiento
     */
    public void setPersonafechanacimiento(String personafechanacimiento) {
        this.personafechanacimiento = personafechanacimiento;
    }

    /**
     *
     * @return
     * The personadni
     */
    public String getPersonadni() {
        return personadni;
    }

    /**
     *
     * @param personadni
     * The PersonaDNI
     */
    public void setPersonadni(String personadni) {
        this.personadni = personadni;
    }

    /**
     *
     * @return
     * The ownertypeid
     */
    public int getOwnertypeid() {
        return ownertypeid;
    }

    /**
     *
     * @param ownertypeid
     * The OwnerTypeId
     */
    public void setOwnertypeid(int ownertypeid) {
        this.ownertypeid = ownertypeid;
    }

    /**
     *
     * @return
     * The ownerid
     */
    public int getOwnerid() {
        return ownerid;
    }

    /**
     *
     * @param ownerid
     * The OwnerId
     */
    public void setOwnerid(int ownerid) {
        this.ownerid = ownerid;
    }

    /**
     *
     * @return
     * The otrotextolibre
     */
    public String getOtrotextolibre() {
        return otrotextolibre;
    }

    /**
     *
     * @param otrotextolibre
     * The OtroTextoLibre
     */
    public void setOtrotextolibre(String otrotextolibre) {
        this.otrotextolibre = otrotextolibre;
    }

    /**
     *
     * @return
     * The odometerdate
     */
    public String getOdometerdate() {
        return odometerdate;
    }

    /**
     *
     * @param odometerdate
     * The OdometerDate
     */
    public void setOdometerdate(String odometerdate) {
        this.odometerdate = odometerdate;
    }

    /**
     *
     * @return
     * The odometer
     */
    public int getOdometer() {
        return odometer;
    }

    /**
     *
     * @param odometer
     * The Odometer
     */
    public void setOdometer(int odometer) {
        this.odometer = odometer;
    }

    /**
     *
     * @return
     * The nromotor
     */
    public String getNromotor() {
        return nromotor;
    }

    /**
     *
     * @param nromotor
     * The NroMotor
     */
    public void setNromotor(String nromotor) {
        this.nromotor = nromotor;
    }

    /**
     *
     * @return
     * The nrochasis
     */
    public String getNrochasis() {
        return nrochasis;
    }

    /**
     *
     * @param nrochasis
     * The NroChasis
     */
    public void setNrochasis(String nrochasis) {
        this.nrochasis = nrochasis;
    }

    /**
     *
     * @return
     * The model
     */
    public String getModel() {
        return model;
    }

    /**
     *
     * @param model
     * The Model
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     *
     * @return
     * The maxspeed
     */
    public int getMaxspeed() {
        return maxspeed;
    }

    /**
     *
     * @param maxspeed
     * The MaxSpeed
     */
    public void setMaxspeed(int maxspeed) {
        this.maxspeed = maxspeed;
    }

    /**
     *
     * @return
     * The mascotaraza
     */
    public String getMascotaraza() {
        return mascotaraza;
    }

    /**
     *
     * @param mascotaraza
     * The MascotaRaza
     */
    public void setMascotaraza(String mascotaraza) {
        this.mascotaraza = mascotaraza;
    }

    /**
     *
     * @return
     * The mascotagenero
     */
    public String getMascotagenero() {
        return mascotagenero;
    }

    /**
     *
     * @param mascotagenero
     * The MascotaGenero
     */
    public void setMascotagenero(String mascotagenero) {
        this.mascotagenero = mascotagenero;
    }

    /**
     *
     * @return
     * The mascotafechanacimiento
     */
    public String getMascotafechanacimiento() {
        return mascotafechanacimiento;
    }

    /**
     *
     * @param mascotafechanacimiento
     * The MascotaFechaNacimiento
     */
    public void setMascotafechanacimiento(String mascotafechanacimiento) {
        this.mascotafechanacimiento = mascotafechanacimiento;
    }

    /**
     *
     * @return
     * The mascotacolor
     */
    public String getMascotacolor() {
        return mascotacolor;
    }

    /**
     *
     * @param mascotacolor
     * The MascotaColor
     */
    public void setMascotacolor(String mascotacolor) {
        this.mascotacolor = mascotacolor;
    }

    /**
     *
     * @return
     * The drivertypeid
     */
    public int getDrivertypeid() {
        return drivertypeid;
    }

    /**
     *
     * @param drivertypeid
     * The DriverTypeId
     */
    public void setDrivertypeid(int drivertypeid) {
        this.drivertypeid = drivertypeid;
    }

    /**
     *
     * @return
     * The driverid
     */
    public int getDriverid() {
        return driverid;
    }

    /**
     *
     * @param driverid
     * The DriverId
     */
    public void setDriverid(int driverid) {
        this.driverid = driverid;
    }

    /**
     *
     * @return
     * The domain
     */
    public String getDomain() {
        return domain;
    }

    /**
     *
     * @param domain
     * The Domain
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     *
     * @return
     * The companiasim2
     */
    public String getCompaniasim2() {
        return companiasim2;
    }

    /**
     *
     * @param companiasim2
     * The CompaniaSIM2
     */
    public void setCompaniasim2(String companiasim2) {
        this.companiasim2 = companiasim2;
    }

    /**
     *
     * @return
     * The companiasim1
     */
    public String getCompaniasim1() {
        return companiasim1;
    }

    /**
     *
     * @param companiasim1
     * The CompaniaSIM1
     */
    public void setCompaniasim1(String companiasim1) {
        this.companiasim1 = companiasim1;
    }

    /**
     *
     * @return
     * The colour
     */
    public String getColour() {
        return colour;
    }

    /**
     *
     * @param colour
     * The Colour
     */
    public void setColour(String colour) {
        this.colour = colour;
    }

    /**
     *
     * @return
     * The brand
     */
    public String getBrand() {
        return brand;
    }

    /**
     *
     * @param brand
     * The Brand
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     *
     * @return
     * The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     * The Name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return
     * The id
     */
    public int getId() {
        return id;
    }

    /**
     *
     * @param id
     * The Id
     */
    public void setId(int id) {
        this.id = id;
    }

}
