/*
 * Builds and signs a request for the OSAGO dates of the user's saved cars, and provides the shared
 * Retrofit client that sends it. requestOsagoDates loads the cars and reduces them to distinct
 * documents with copyUniqueDocs. It skips those OsagoHelper already marks as failed or done and
 * posts only the rest. It returns an unexecuted Call, or null when nothing needs asking. The
 * Retrofit instance is created once on first use and reused afterwards.
 */
package org.fenromex.utils.rest;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.GsonBuilder;
import app.core.StringUtils;
import app.core.TextHelper;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.utils.helper.OsagoHelper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public abstract class AutoInfoRetrofit {

    public static Call requestOsagoDates(final Context context, final String deviceId, final boolean refresh){
        //Собираем документы машин
        ArrayList<DocInfoAdv> myCars = (ArrayList) MyFinesUserData.loadCars(context);
        List<DocInfoAdv> distinctCars = new ArrayList<>();
        copyUniqueDocs(myCars, distinctCars);

        JsonObject postParams = new JsonObject();
        final String requestId = RphApi.generateRequestId();
        // params mirrors each posted value in the order it is added and is passed to signParams
        // for the key; adding or reordering a field changes the signing input, so both must be
        // kept in step.
        List<String> params = new ArrayList<>();

        postParams.addProperty("short_id", deviceId);
        params.add(deviceId);

        postParams.addProperty("application", "android-penalty");
        params.add("android-penalty");

        postParams.addProperty("app_version", "8.8.4");
        params.add("8.8.4");

        postParams.addProperty("r", requestId);
        params.add(requestId);

        //Постим список транспортных средств
        JsonArray jsonArrayBuilder = new JsonArray();

        OsagoHelper osagoHelper = OsagoHelper.getInstance(context);

        //бежим по всем машинам
        boolean needRequest = false;

        // Example: with three cars, one marked as an error, one with a stored date and one
        // without, only the third goes into the request and the second is recorded as successful.
        for (DocInfoAdv docInfo : distinctCars) {
            // This normalized number is both the OsagoHelper lookup key and the sts value sent.
            String sts = TextHelper.normalizeCyrillic(docInfo.getNumber());

            if (osagoHelper.isStsError(sts)) {
                //был ранее фатальный случай
                continue;
            }

            if (osagoHelper.isStsSuccess(sts)) {
                //данные уже получены
                continue;
            }

            //данные еще не получены
            String osagoDate = docInfo.getOsagoDate();

            if (StringUtils.isEmpty(osagoDate)) {
                //даты еще нет - надо спросить

                JsonObject cars = new JsonObject();
                cars.addProperty("sts", sts);
                // The number field is car id followed by region id, normalized together.
                cars.addProperty("number", TextHelper.normalizeCyrillic(docInfo.getCarId() + docInfo.getRegionId()));

                jsonArrayBuilder.add(cars);
                needRequest = true;
            } else {
                //дата уже известна
                osagoHelper.addSuccessfulSts(sts, osagoDate);
            }
        }

        // Null rather than an empty request when every car was skipped or already had a date;
        // callers must check for it.
        if (!needRequest){
            return null;
        }

        // The car array is posted as a JSON string inside the body, not as a nested array, and
        // that same string is signed.
        String carsStr = new GsonBuilder().create().toJson(jsonArrayBuilder);
        postParams.addProperty("cars", carsStr);

        params.add(carsStr);

        // refresh is posted as a boolean but signed as its text, true or false.
        postParams.addProperty("force", refresh);

        params.add(String.valueOf(refresh));

        String signParam = RphApi.signParams(params);
        postParams.addProperty("key", signParam);

        AutoInfoRestApi autoInfoRestApi = getRetrofit().create(AutoInfoRestApi.class);

        //сам запрос
        return autoInfoRestApi.getOsagoDateList(postParams);
    }

    public interface AutoInfoRestApi{

        @POST("get_osago_dates_list")
        Call<ResponseBody> getOsagoDateList(@Body JsonObject postParams);

    }

    public static Retrofit retrofit;

    /**
     * synchronized keeps two threads from building separate instances on first use; the client
     * waits up to 180 seconds to connect and to read, and the lenient Gson accepts loosely formed
     * JSON.
     */
    public synchronized static Retrofit getRetrofit() {
        if (retrofit == null) {
            // The host is one setting (autoinfo.api.base, with a trailing "/"), its production host the default.
            String baseUrl = System.getProperty("autoinfo.api.base", "https://api.example/");

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(180, TimeUnit.SECONDS)
                    .readTimeout(180, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.
                            create(new GsonBuilder().setLenient().create()))
                    .build();
        }

        return retrofit;
    }

    /**
     * Keeps the first of each group of documents that List.contains, and so DocInfoAdv.equals,
     * treats as equal, in the order of docsList. Each copy gets a fixed first argument and empty
     * third and sixth arguments, so those source fields cannot affect the comparison.
     */
    public static void copyUniqueDocs(ArrayList<DocInfoAdv> docsList, List<DocInfoAdv> distincDocs){
        for (DocInfoAdv docInfo : docsList){

            //Создаем новый объект, подставляем пустые значения где нужно

            DocInfoAdv newDoc = new DocInfoAdv("2",
                    docInfo.getNumber(),
                    "",
                    docInfo.getCarId(),
                    docInfo.getRegionId(),
                    "",
                    docInfo.isOsagoShow(),
                    docInfo.getOsagoAddDate(),
                    docInfo.getOsagoDate());

            if (!distincDocs.contains(newDoc)){
                distincDocs.add(newDoc);
            }
        }
    }
}
