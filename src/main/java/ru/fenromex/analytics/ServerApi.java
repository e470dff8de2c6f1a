/*
 * Builds one shared Retrofit client for an analytics backend when the class loads and exposes it
 * as the static field api. The static initializer configures OkHttp, turns logging off and
 * converts bodies with the Gson from getGson, so its type adapters apply to every request and
 * response. GaeApi declares the four endpoints as blocking calls that return parsed results
 * directly.
 */
package ru.fenromex.analytics;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.util.Arrays;

import o.ApiModel;
import o.ApiTypeAdapter;
import o.CreateUserResponse;
import o.EventsRequest;
import o.EventsResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import o.NewUserRequest;
import o.UserModel;
import o.UserResponse;
import o.UserTypeAdapter;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class ServerApi {
  
  public static GaeApi api;

  private static Gson gson;

   /**
    * Builds the Gson lazily on first call; the static initializer calls it, so gson is set once
    * api exists. UserTypeAdapter matches UserModel exactly, while ApiTypeAdapter covers ApiModel
    * and its subclasses.
    */
   public static Gson getGson() {
    if (gson == null) {
      gson = new GsonBuilder()
              .registerTypeAdapter(UserModel.class, new UserTypeAdapter())
              .registerTypeHierarchyAdapter(ApiModel.class, new ApiTypeAdapter())
              .create();
    }
    return gson;
  }
  static {
    OkHttpClient client = new OkHttpClient();
    // Limits protocol negotiation to HTTP/1.1 and SPDY/3.
    client.setProtocols(Arrays.asList(Protocol.HTTP_1_1, Protocol.SPDY_3));
    
    // With log level NONE, the AndroidLog tagged "GAE_API" receives nothing.
    api = new RestAdapter.Builder()
        .setEndpoint("https://analytics-api.example/_ah/api/r_api/v1")
        .setClient(new OkClient(client))
        .setLogLevel(RestAdapter.LogLevel.NONE)
        .setLog(new AndroidLog("GAE_API"))
        .setConverter(new GsonConverter(getGson()))
        .build().create(GaeApi.class);
  }
  
  public static interface GaeApi {
    @POST("/user/new")
    CreateUserResponse createUser(@Body NewUserRequest user);
    
    @GET("/user/{id}")
    UserResponse getUser(@Path("id") String id);
    
    @GET("/events")
    EventsResponse getEvents(@Query("user") String id);
    
    @POST("/user/{id}/events")
    Object logEvents(@Path("id") String id, @Body EventsRequest events);  
  }
}
