/*
 * Sends one remote command through three chained requests. It first fetches the receptor's
 * template for the command type. It then fills the template's {field} placeholders with values
 * from the command's config and posts the result as a ComandoEnviar. Finally it triggers delivery:
 * a generic SMS through the configured modem, or the account's send handler when no modem is set.
 * setComando and setComandos must be called before the observable is created, because both are
 * dereferenced there.
 */
package com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.usecase;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.features.base.UseCase;
import com.renvatro.android.smartpanicsNG.features.remotecommands.enviarcomandos.model.ComandoEnviar;
import com.renvatro.android.smartpanicsNG.features.remotecommands.model.Comando;
import com.renvatro.android.smartpanicsNG.features.remotecommands.model.Comandos;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ComandosRemotosService;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class PostEnviarComandosUseCase extends UseCase<String> {

    private final ComandosRemotosService comandosRemotosService;
    private Comandos mComandos;
    private Comando comando;
    /**
     * Account id written into the command record and passed to both delivery calls.
     */
    private int mIdCuenta;

    public PostEnviarComandosUseCase(Scheduler threadExecutor, Scheduler postExecutionThread, int idCuenta) {
        super(threadExecutor, postExecutionThread);

        this.mIdCuenta = idCuenta;
        this.comandosRemotosService = ServiceGenerator.getComandosRemotosService();
    }

    @Override protected Observable<String> createObservableUseCase() {

        return comandosRemotosService.getComandosReceptor(comando.getTipo(),mComandos.getPanIreceptor(),System.currentTimeMillis())
                .flatMap(new Function<JsonObject, ObservableSource<ComandoEnviar>>() {
                    @Override
                    public ObservableSource<ComandoEnviar> apply(JsonObject json) throws Exception {
                        ComandoEnviar comandoEnviar = createComandoEnviarObject(json);

                        return comandosRemotosService.postEnviarComando(comandoEnviar,System.currentTimeMillis());
                    }
                })
                .flatMap(new Function<ComandoEnviar, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(ComandoEnviar comandoEnviar) throws Exception {

                        Calendar calendar = Calendar.getInstance();

                        // -1 is ComandoConfig's default, left in place when the config has no
                        // "_modem" value. Any other number selects SMS delivery through that
                        // modem, passing the server-assigned id of the posted record.
                        if(comando.getComandoConfig().getModem() != -1){

                            return comandosRemotosService.sendGenericSMS(String.valueOf(mIdCuenta),
                                    String.valueOf(comando.getComandoConfig().getModem()),
                                    comando.getComandoConfig().getGenerico(),
                                    mComandos.getPanCsender(),
                                    comandoEnviar.getId().toString(),
                                    System.currentTimeMillis());

                        }else{

                            return comandosRemotosService.postHandlerEnviarComando(Integer.toString(mIdCuenta),
                                    calendar.getTimeInMillis());
                        }

                    }
                });
    }


    /**
     * Resolves the template from the first row's tcm_cComando. Placeholder names are collected in
     * order, each is looked up as a string in the command's config JSON, and every placeholder is
     * replaced. For template "SET {a},{b}" and config {"a":"1","b":"2"}, the text becomes "SET
     * 1,2". Each placeholder must be a config key, because get returns null for a missing key and
     * getAsString then throws. The local variable shadows the field, hence this.comando for the
     * selected command.
     */
    private ComandoEnviar createComandoEnviarObject(JsonObject jsonComandoRecptor){

        String comando = jsonComandoRecptor.getAsJsonArray("rows").get(0).getAsJsonObject().get("tcm_cComando").getAsString();


        //Obtenemos el orden en el que se leeran los campos del comando
        List<String> fieldList = getListDinamicFieldNoLlave(comando);

        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(this.comando.getConfig(),JsonObject.class);

        List<String> interiorList = new ArrayList<>();
        for (String key : fieldList){
            interiorList.add(jsonObject.get(key).getAsString());
        }

        Iterator<String> iteratorFieldList = fieldList.iterator();
        Iterator<String> iteratorInteriorList = interiorList.iterator();

        while (iteratorFieldList.hasNext() && iteratorInteriorList.hasNext()){

            // String.replace swaps every occurrence, so a placeholder used twice is fully filled
            // on its first pass and its second pass changes nothing.
            comando = comando.replace("{"+iteratorFieldList.next()+"}",iteratorInteriorList.next());
        }

        // The new record keeps its construction defaults for id, state, timestamp and object type;
        // the account id read from config is overwritten with mIdCuenta.
        ComandoEnviar comandoObject = new ComandoEnviar();
        comandoObject.setCmdIdReceptor(mComandos.getPanIreceptor());
        comandoObject.setCmdIComando(this.comando.getTipo());
        comandoObject.setCmdCValores(comando);
        comandoObject.setCmdCObservaciones(this.comando.getName());
        comandoObject.setCmdIdCuenta(mIdCuenta);

        return comandoObject;
    }


    /**
     * Collects the names between braces in order, so "X{a}Y{b}" gives [a, b]. A second '{' before
     * '}' does not restart the name. A '}' with no open brace adds the name collected so far,
     * which is empty.
     */
    private List<String> getListDinamicFieldNoLlave(String comando){

        char[] cadena = comando.toCharArray();
        List<String> fieldOrden = new ArrayList<>();

        boolean fieldFound = false;
        String field = "";
        for(int i=0; i<cadena.length;i++){
            if(cadena[i] == '{'){
                fieldFound = true;
            }else if(cadena[i] == '}'){
                fieldFound = false;
                fieldOrden.add(field);
                field = "";
            }else if(fieldFound){
                field = field +cadena[i];
            }
        }

        return fieldOrden;
    }

    public void setComando(Comando comando) {
        this.comando = comando;
    }

    public Comandos getComandos() {
        return mComandos;
    }

    public void setComandos(Comandos comandos) {
        mComandos = comandos;
    }
}
