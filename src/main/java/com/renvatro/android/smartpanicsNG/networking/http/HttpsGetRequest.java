package com.renvatro.android.smartpanicsNG.networking.http;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * Realiza peticiones a un URL determinado utilizando el método GET
 */
public class HttpsGetRequest {

    final String TAG = "@_HttpGetRequest";
    HttpRequestListener listener;

    HttpGetTask task;
    String url;

    // SE REALIZA UNA PETICIÓN AL URL PROPORCIONADO, EL LISTENER ES OPCIONAL
    // Y PUEDE PASARSE null
    // se inicializa el asynctask y se guarda el url de la petición
    public HttpsGetRequest(String url, HttpRequestListener listener) {
        // se guarda el listener
        this.listener = listener;
        // hacemos uso de url
        this.url = url;
        // para hacer debug de la conexion
        Log.d(TAG, url);
        // The task is created once per request, and an AsyncTask can only be executed once, so
        // calling execute() a second time throws IllegalStateException.
        task = new HttpGetTask();
    }

    /**
     * Cancela la conexion
     */
    public void cancel(){
        // After cancellation, onCancelled runs instead of onPostExecute, so the listener is never
        // called.
        if (task != null)
            task.cancel(true);
    }

    // SE EJECUTA EL ASYNCTASK
    public void execute(){
        if (task != null){
            // At API 12 and below, execute() is used. Above that, executeOnExecutor lets this GET
            // run in parallel with other tasks instead of waiting in the serial queue.
            if (Build.VERSION.SDK_INT <= 12)
                task.execute();
            else
                // recurso para realizar operaciones concurrentes no encolalizadas
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public class HttpGetTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * This is filled only after the whole body has been read. It stays null if opening or
         * reading fails.
         */
        String resultString;

        // SE SOBRECARGA, PERO POR AHORA NO SE AGREGÓ NADA
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // SE REGRESA EL RESULTADO DE LA EJECUCIÓN DE DOINBACKGROUND
        @Override
        protected void onPostExecute(Boolean result) {
            // depurando result
            Log.d(TAG, "Post execute " + result);
            // The listener receives the result flag together with this body, and the body may be
            // null.
            Log.d(TAG, "Post execute " + resultString);
            // si esta definido el listener
            if (listener != null)
                // hacemos lo que se indique en httprequestlistener
                // se regresan dos parametros resultados de la evaluación del status
                // y el contenido de la conexion
                listener.onRequestFinished(result, resultString);
        }

        /**
         * Resuelve el host de la url en un hilo aparte, esperando como máximo 5 segundos
         */
        private InetAddress resolveDNS(URL url) {
            // se crea un resolver para esta url en especifico
            final DNSResolver resolver = new DNSResolver(url.getHost());
            // se crea un nuevo hilo con este resolver
            final Thread t = new Thread(resolver);
            // se inicia el hilo
            t.start();

            // If the lookup takes longer than 5000 ms, join returns anyway and get() returns
            // whatever the resolver holds at that point.
            try {
                // se espera un tiempo al hilo para resolver el dns
                t.join(5000);
            } catch (InterruptedException e) {
                // When interrupted, this returns null without resetting the thread's interrupt
                // flag.
                return null;
            }
            // se regresa el resultado de este hilo
            return resolver.get();
        }

        // SE LEE EL CONTENIDO DE LA PETICIÓN GET Y SE REGRESA SI EL STATUS FUE 200
        @Override
        protected Boolean doInBackground(Void... urls) {

            // se declara la conexion
            HttpURLConnection urlConnection = null;


            // Any exception, including a timeout, an unreachable host or an error status reported
            // by getInputStream, ends in the catch block with false.
            try {
                // se crea la conexion con la clase HttpURLConnection del objeto generado desde url
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                // como se trata de una conexion GET, no se agrega nada en esta sección

                // hacemos un debug del url peticion
                Log.d(TAG, url);

                // tiempos de espera de conexion y lectura
                urlConnection.setConnectTimeout(10000);
                // Each limit is 10 seconds and applies separately to connecting and to reading
                // each block, so a slow body can take longer than 10 seconds in total.
                urlConnection.setReadTimeout(10000);
                urlConnection.setUseCaches(false);

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = "";
                // se lee linea por linea
                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so the text is joined with no line breaks
                    // between lines.
                    sb.append(line);
                }
                reader.close();

                resultString = sb.toString();
                // The status is read only after the body. Only an exact 200 counts as success, and
                // other 2xx codes return false.
                int sc = urlConnection.getResponseCode();

                Log.d(TAG, "Status: "+ sc);

                if (sc == 200) {
                    return true;
                }else return false;


            } catch (Exception e) {
                Log.e(TAG, "Error in http connection "+e.toString());
                return false;
            } finally {
                if (urlConnection != null) {
                    // Runs on every path, so the connection is released whether the method returns
                    // normally or through the catch block.
                    urlConnection.disconnect();
                }
            }

        }

        // NO HACE NADA
        protected void onProgressUpdate(Integer... progress) {
        }
    }

}
