/* Stand-in for the maker's billing SDK: the result code, message and store detail of a request. */
package net.zalvovan.m.billing.raven.refer;

public class IAPResult {
    public enum IAPResponse {
        RESPONSE_OK(0, "Success"),
        PARAMETER_INVALIDATE(-8600001, "Parameter is invalid"),
        INITIALIZE_FAIL(-8600002, "IAP is not initialized"),
        MARKET_ERROR(-8600003, "Market error occurred"),
        EXCEPTION_OCCURE(-8600004, "Exception occurred"),
        NO_SUPPORTED_API(-8600005, "API is not supported"),
        BILL_VERIFY_ERROR(-8600006, "Bill verification failed");

        private final int response;
        private final String message;

        IAPResponse(int response, String message) {
            this.response = response;
            this.message = message;
        }

        public int getResponse() {
            return response;
        }

        public String getMessage() {
            return message;
        }
    }

    private final int response;
    private final String message;
    private int detailCode = 0;

    public IAPResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public IAPResult(IAPResponse response) {
        this(response.getResponse(), response.getMessage());
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public void setDetailCode(int detailCode) {
        this.detailCode = detailCode;
    }

    public boolean isSuccess() {
        return response == IAPResponse.RESPONSE_OK.getResponse();
    }

    @Override
    public String toString() {
        return "IAPResult{response=" + response + ", message=" + message + ", detailCode=" + detailCode + "}";
    }
}
