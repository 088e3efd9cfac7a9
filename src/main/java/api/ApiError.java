/*
 * Carries an API failure either as an exception caught while reading the error body or as a parsed
 * error body, and turns that body's message into display text. Error keeps its message as raw JSON
 * and parses it into the private Message shape only when getLocalizeMessage is called. If it has
 * validation errors, their messages are joined; if not, the inner message and its status code are
 * used. Any shape that fails falls back to the raw JSON and the outer status code.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Helper class to construct the API error state
 */
public class ApiError {
    /**
     * Set only through the constructor, for a body that could not be read; error has no setter on
     * ApiError.
     */
    private Exception exception;
    private Error error;

    public ApiError(Exception exception){
        this.exception = exception;
    }

    public Exception getException(){
        return exception;
    }

    public Error getError() {
        return error;
    }

    /**
     * Represents a single error in the list of validation errors in `Message`
     */
    private class ValidationErrors {
        private String message;
        String getMessage() {
            return message;
        }
    }

    /**
     * Detailed properties of an error
     */
    private class Message{
        private String statusCode, message;
        private ArrayList<ValidationErrors> validationErrors;

        String getStatusCode(){
            return statusCode;
        }

        String getMessage(){
            return message;
        }

        ArrayList<ValidationErrors> getValidationErrors(){
            return validationErrors;
        }

        public void setStatusCode(String statusCode) {
            this.statusCode = statusCode;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setValidationErrors(ArrayList<ValidationErrors> validationErrors) {
            this.validationErrors = validationErrors;
        }
    }

    /**
     * API Error response
     */
    public class Error {
        private String statusCode, name;
        /**
         * Kept as a JsonElement because the message may be an object, a plain string or absent,
         * and getLocalizeMessage decides how to read it.
         */
        private JsonElement message;
        private String code;

        public String getStatusCode(){
            return statusCode;
        }

        public String getName(){
            return name;
        }

        JsonElement getMessage(){
            return message;
        }

        /**
         * Example: message {"message":"Bad","statusCode":"400"} gives "Bad [400]"; with
         * validationErrors [{"message":"A"},{"message":"B"}] it gives "A\nB\n" and the inner
         * status code is not shown.
         */
        public String getLocalizeMessage(){

            String localizeMessage;

            try {
                Gson gson = new Gson();
                Message m = gson.fromJson(getMessage(), Message.class);
                // An empty validation list is treated like a missing one and falls through to the
                // message plus code.
                if (m.getValidationErrors() != null && m.getValidationErrors().size() > 0) {

                    StringBuilder sb = new StringBuilder();
                    for (ValidationErrors ve : m.getValidationErrors()) {
                        sb.append(ve.getMessage()).append("\n");
                    }

                    localizeMessage = sb.toString();

                } else {
                    // This uses the inner status code, not the outer one; a missing inner message
                    // throws, which sends control to the fallback below.
                    localizeMessage = m.getMessage().concat(" [" + m.getStatusCode() + "]");
                }
            } catch (Exception e) {
                // When message is not an object of that shape, the raw JSON text and the outer
                // code are used. A JSON string keeps its quotes, e.g. "\"Denied\" [401]"; a
                // missing message reads "null [500]".
                localizeMessage = String.valueOf(getMessage()).concat(" [" + getStatusCode() + "]");
            }

            return localizeMessage;
        }


        public void setStatusCode(String statusCode) {
            this.statusCode = statusCode;
        }


        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(JsonElement message) {
            this.message = message;
        }
    }
}
