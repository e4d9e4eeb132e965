/*
 * Declares Retrofit endpoints keyed by a transaction token. Each method fills the
 * {transactionToken} path segment and returns nothing, delivering the parsed response
 * asynchronously through its Callback.
 */
package de.valvidex.unifiedSDK.android.network;

import de.valvidex.unifiedSDK.android.models.Models_OfficeHours;
import de.valvidex.unifiedSDK.android.models.Models_PreferredNextProduct;
import de.valvidex.unifiedSDK.android.models.Models_SpecificProduct;
import de.valvidex.unifiedSDK.android.models.Models_Status;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface Network_RESTCalls {

    @GET("/api/v1/unifiedident/{transactionToken}")
    void getStatus(
            @Path("transactionToken") String transactiontoken,
            Callback<Models_Status> result);


    /**
     * Reads the token's base resource rather than the unifiedident one, and parses the response
     * into Models_OfficeHours.
     */
    @GET("/api/v1/{transactionToken}")
    void getCompanyShortname(
            @Path("transactionToken") String transactiontoken,
            Callback<Models_OfficeHours> result);

    @GET("/api/v1/unifiedident/{transactionToken}/lastUsedProduct")
    void getLastUsedProduct(
            @Path("transactionToken") String transactiontoken,
            Callback<Models_SpecificProduct> result);

    /**
     * This call is a POST: the postBody object is serialized as the request body, and the reply is
     * parsed into the next product.
     */
    @POST("/api/v1/unifiedident/{transactionToken}/startNextProduct")
    void getPreferredNextProduct(
            @Body Models_PreferredNextProduct postBody,
            @Path("transactionToken") String transactiontoken,
            Callback<Models_SpecificProduct> result);
}
