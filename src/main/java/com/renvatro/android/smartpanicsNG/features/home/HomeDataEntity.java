/*
 * Takes a snapshot of the home screen's settings when it is constructed. These are module flags
 * from the preference repositories, the AWCC user token, the language, menu and button values from
 * the application's AppConfigData, and the two button URL holders. Field initializers run in
 * textual order before the constructor body, so almost every value is read at the moment of new,
 * and the constructor fills in the rest. The getters return only these stored values.
 * hasConfigurationChanged reads every source again and compares it with the snapshot, so a caller
 * can keep one instance and ask it later whether the screen is stale.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeMenu;
import com.renvatro.android.smartpanicsNG.sharedpreferences.apppref.AppSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;

public class HomeDataEntity {
    /**
     * Must stay declared above the fields that read it, because their initializers run in textual
     * order and use this instance.
     */
    private final AppConfigData appConfigData = RenvaTroApplication.getAppConfigData();
    /**
     * Set in the constructor. hasConfigurationChanged asks this holder whether its image URL
     * changed, and does not compare it itself.
     */
    private final UrlBtnHomeAlarm mUrlBtnHomeAlarm;

    public UrlBtnHomeMenu getmUrlBtnHomeMenu() {
        return mUrlBtnHomeMenu;
    }

    private final UrlBtnHomeMenu mUrlBtnHomeMenu;
    /**
     * Snapshot read from the modules preferences. hasConfigurationChanged compares it with a fresh
     * read using !=.
     */
    private final int awccEnabledUsed = ModulesSharedPreferenceRepository.getAwccEnabled();
    /**
     * hasConfigurationChanged calls equals on this value, so it has to be non-null when the object
     * is built.
     */
    private final String awccTokenUsed = RenvaTroApplication.getAppContext().getAwccUserToken();
    private final int videoEnabledUsed = ModulesSharedPreferenceRepository.getVideoModuleEnabled();
    private final int groupEnabledUsed = GroupConfigSharedPreferenceRepository.getConfigureGroupEnabled();
    private final int modoVecinalEnabled = appConfigData.getModoVecinal();
    private final int modoFuncMisCuentas = appConfigData.getFuncMisCuentas();
    private final int modoFuncMisMoviles = appConfigData.getFuncMisMoviles();
    private final int modoFuncMisCamaras = appConfigData.getFuncMisCamaras();
    private final int modoFuncMisComandos = appConfigData.getFuncMisComandos();
    private final int modoFuncMiGrupo = appConfigData.getFuncMiGrupo();
    private final int modoFuncBtnBluetooth = appConfigData.getFuncBtnBluetooth();
    private final int modoBtnExtras = appConfigData.getBtnExtras();
    /**
     * Not final, unlike its neighbours. The constructor reads the same getter again and assigns
     * the result, so the stored value comes from that later read.
     */
    private int modoBtnEncuestas = appConfigData.getBtnEncuestas();
    private final int modoBtnMisMensajes = appConfigData.getModoBtnMisMensajes();
    private final int modoFuncMisAlarmas = appConfigData.getModoBtnMisAlarmas();


    /**
     * Set in the constructor from the app preferences and later compared with equals, so a null
     * language at construction would fail there.
     */
    private final String language;

    private final int btnHomePanicoVisible = appConfigData.getBtnHomePanicoVisible();
    private final int btnHomePanicoColor = appConfigData.getBtnHomePanicoColor();
    private final String btnHomePanicoNombre = appConfigData.getBtnHomePanicoNombre();
    private final int btnHomeFireVisible = appConfigData.getBtnHomeFuegoVisible();
    private final int btnHomeFireColor = appConfigData.getBtnHomeFuegoColor();
    private final String btnHomeFireNombre = appConfigData.getBtnHomeFuegoNombre();
    private final int btnHomeAsistenciaVisible = appConfigData.getBtnHomeAsistenciaVisible();
    private final int btnHomeAsistenciaColor = appConfigData.getBtnHomeAsistenciaColor();
    private final String btnHomeAsistenciaNombre = appConfigData.getBtnHomeAsistenciaNombre();
    private final int btnHomeEnCaminoVisible = appConfigData.getBtnHomeEnCaminoVisible();
    private final int btnHomeEnCaminoColor = appConfigData.getBtnHomeEnCaminoColor();
    private final String btnHomeEnCaminoNombre = appConfigData.getBtnHomeEnCaminoNombre();
    private final int btnHomeEstoyAquiVisible = appConfigData.getBtnHomeEstoyAquiVisible();
    private final int btnHomeEstoyAquiColor = appConfigData.getBtnHomeEstoyAquiColor();
    private final String btnHomeEstoyAquiNombre = appConfigData.getBtnHomeEstoyAquiNombre();
    private final int btnMenuMisContactos =appConfigData.getBtnMenuMisContactos();
    private final int btnModoBtnRequestService = appConfigData.getBtnPedirServicio();

    /**
     * Runs after all field initializers. It completes the snapshot with the two URL holders and
     * the language.
     */
    public HomeDataEntity() {
        modoBtnEncuestas = appConfigData.getBtnEncuestas();
        mUrlBtnHomeAlarm = appConfigData.getUrlBtnHomeAlarm();
        mUrlBtnHomeMenu = appConfigData.getUrlBtnHomeMenu();
        language = AppSharedPreferenceRepository.getLanguage();
    }

    /**
     * Gets the current config through getAppConfigData instead of the stored field, then ORs the
     * comparisons: ints use !=, strings use equals with the stored value as receiver, and the URL
     * holders are asked directly. The || short-circuits, so it returns true at the first
     * difference and does not read anything after it. Example: if only the panic button color
     * changed, evaluation stops at that term and returns true. It returns false only when every
     * term matches.
     */
    public boolean hasConfigurationChanged() {
        AppConfigData data = RenvaTroApplication.getAppConfigData();
        return awccEnabledUsed != ModulesSharedPreferenceRepository.getAwccEnabled() ||
                !awccTokenUsed.equals(RenvaTroApplication.getAppContext().getAwccUserToken()) ||
                videoEnabledUsed != ModulesSharedPreferenceRepository.getVideoModuleEnabled() ||
                groupEnabledUsed != GroupConfigSharedPreferenceRepository.getConfigureGroupEnabled() ||
                modoVecinalEnabled != data.getModoVecinal() ||
                modoFuncMisCuentas != data.getFuncMisCuentas() ||
                modoFuncMisMoviles != data.getFuncMisMoviles() ||
                modoFuncMisCamaras != data.getFuncMisCamaras() ||
                modoFuncMisComandos != data.getFuncMisComandos() ||
                modoFuncMiGrupo != data.getFuncMiGrupo() ||
                modoFuncBtnBluetooth != data.getFuncBtnBluetooth() ||
                modoBtnExtras != data.getBtnExtras() ||
                btnHomePanicoVisible != data.getBtnHomePanicoVisible() ||
                btnHomePanicoColor != data.getBtnHomePanicoColor() ||
                !btnHomePanicoNombre.equals(data.getBtnHomePanicoNombre()) ||
                btnHomeFireVisible != data.getBtnHomeFuegoVisible() ||
                btnHomeFireColor != data.getBtnHomeFuegoColor() ||
                !btnHomeFireNombre.equals(data.getBtnHomeFuegoNombre()) ||
                btnHomeAsistenciaVisible != data.getBtnHomeAsistenciaVisible() ||
                btnHomeAsistenciaColor != data.getBtnHomeAsistenciaColor() ||
                !btnHomeAsistenciaNombre.equals(data.getBtnHomeAsistenciaNombre()) ||
                btnHomeEnCaminoVisible != data.getBtnHomeEnCaminoVisible() ||
                btnHomeEnCaminoColor != data.getBtnHomeEnCaminoColor() ||
                !btnHomeEnCaminoNombre.equals(data.getBtnHomeEnCaminoNombre()) ||
                btnHomeEstoyAquiVisible != data.getBtnHomeEstoyAquiVisible() ||
                btnHomeEstoyAquiColor != data.getBtnHomeEstoyAquiColor() ||
                !btnHomeEstoyAquiNombre.equals(data.getBtnHomeEstoyAquiNombre()) ||
                modoBtnMisMensajes != data.getModoBtnMisMensajes() ||
                modoFuncMisAlarmas != data.getModoBtnMisAlarmas() ||
                modoBtnEncuestas != data.getBtnEncuestas() ||
                btnMenuMisContactos != data.getBtnMenuMisContactos() ||
                btnModoBtnRequestService != data.getBtnPedirServicio() ||
                mUrlBtnHomeAlarm.hasUrlBtmImageChanged() ||
                mUrlBtnHomeMenu.hasUrlBtmImageChanged()||
                !language.equals(AppSharedPreferenceRepository.getLanguage())
                ;
    }

    /**
     * Returns true only when all five visibility values equal 0. Any other value counts as
     * visible, so panic 0 with fire 1 gives false.
     */
    public boolean areHomeAlarmBtnsAllDisabled() {
        return getBtnHomePanicoVisible() == 0 && getBtnHomeAsistenciaVisible() == 0 && getBtnHomeFireVisible() == 0
                && getBtnHomeEnCaminoVisible() == 0 && getBtnHomeEstoyAquiVisible() == 0;
    }

    /**
     * This getter and those below return the values captured at construction, not current ones.
     * Use hasConfigurationChanged, or a new instance, to see newer settings.
     */
    public int getAwccEnabledUsed() {
        return awccEnabledUsed;
    }

    public String getAwccTokenUsed() {
        return awccTokenUsed;
    }

    public int getVideoEnabledUsed() {
        return videoEnabledUsed;
    }

    public int getGroupEnabledUsed() {
        return groupEnabledUsed;
    }

    public int getModoVecinalEnabled() {
        return modoVecinalEnabled;
    }

    public int getModoFuncMisCuentas() {
        return modoFuncMisCuentas;
    }

    public int getModoFuncMisMoviles() {
        return modoFuncMisMoviles;
    }

    public int getModoFuncMisCamaras() {
        return modoFuncMisCamaras;
    }

    public int getModoFuncMisComandos() {
        return modoFuncMisComandos;
    }

    public int getModoFuncMiGrupo() {
        return modoFuncMiGrupo;
    }

    public int getModoFuncBtnBluetooth() {
        return modoFuncBtnBluetooth;
    }

    public int getModoBtnExtras() {
        return modoBtnExtras;
    }

    public int getModoBtnEncuestas() {
        return modoBtnEncuestas;
    }

    public int getBtnHomePanicoVisible() {
        return btnHomePanicoVisible;
    }

    public int getBtnHomePanicoColor() {
        return btnHomePanicoColor;
    }

    public String getBtnHomePanicoNombre() {
        return btnHomePanicoNombre;
    }

    public int getBtnHomeFireVisible() {
        return btnHomeFireVisible;
    }

    public int getBtnHomeFireColor() {
        return btnHomeFireColor;
    }

    public String getBtnHomeFireNombre() {
        return btnHomeFireNombre;
    }

    public int getBtnHomeAsistenciaVisible() {
        return btnHomeAsistenciaVisible;
    }

    public int getBtnHomeAsistenciaColor() {
        return btnHomeAsistenciaColor;
    }

    public String getBtnHomeAsistenciaNombre() {
        return btnHomeAsistenciaNombre;
    }

    public int getBtnHomeEnCaminoVisible() {
        return btnHomeEnCaminoVisible;
    }

    public int getBtnHomeEnCaminoColor() {
        return btnHomeEnCaminoColor;
    }

    public String getBtnHomeEnCaminoNombre() {
        return btnHomeEnCaminoNombre;
    }

    public int getBtnHomeEstoyAquiVisible() {
        return btnHomeEstoyAquiVisible;
    }

    public int getBtnHomeEstoyAquiColor() {
        return btnHomeEstoyAquiColor;
    }

    public String getBtnHomeEstoyAquiNombre() {
        return btnHomeEstoyAquiNombre;
    }

    public int getModoBtnMisMensajes() {
        return modoBtnMisMensajes;
    }

    public int getModoFuncMisAlarmas() {
        return modoFuncMisAlarmas;
    }

    /**
     * Returns the instance captured at construction, which can differ from what getAppConfigData
     * returns now.
     */
    public AppConfigData getAppConfigData() {
        return appConfigData;
    }

    public int getBtnMenuMisContactos() {
        return btnMenuMisContactos;
    }

    public int getBtnModoBtnRequestService() {
        return btnModoBtnRequestService;
    }
}
