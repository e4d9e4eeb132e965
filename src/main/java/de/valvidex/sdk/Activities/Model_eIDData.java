package de.valvidex.sdk.Activities;

/**
 * What the eID SDK needs to start: the company, the product's transaction token and the API
 * endpoint it was looked up on.
 */
public class Model_eIDData {
    private String companyID;
    private String transactionToken;
    private String endPoint;

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getTransactionToken() {
        return transactionToken;
    }

    public void setTransactionToken(String transactionToken) {
        this.transactionToken = transactionToken;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
}
