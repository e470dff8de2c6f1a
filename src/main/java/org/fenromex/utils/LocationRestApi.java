package main.java.org.fenromex.utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * Интерфейс Retrofit для запроса информации о местоположении (геопозиции)
 */

public interface LocationRestApi {

	/**
	 * The leading slash resolves the path from the host root and ignores any base URL path.
	 */
	@GET("/api/v1/location/")
	Call<ResponseBody> getLocation(@Header("Authorization") String token, @Header("Date") String tokenTime);

}
