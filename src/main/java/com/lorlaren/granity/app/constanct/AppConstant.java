/*
 * Holds string constants shared across the app: key names for the Code, Result and Message fields
 * of parsed data, and the preference keys and file name under which SystemContext stores the
 * logged-in user's fields.
 */
package com.lorlaren.granity.app.constanct;

public class AppConstant {

    public static class ParseData {
        public final static String Code = "Code";
        public final static String Result = "Result";
        public final static String Message = "Message";
    }

    public static class UserLoginInfo {
        public final static String SP_USER_ID = "uid";
        public final static String SP_USER_PASSWORD = "u_pwd";
        public final static String SP_USER_NAME = "u_name";
        public final static String SP_USER_REAL_NAME = "u_real_name";
        public final static String SP_USER_SEX = "u_sex";
        public final static String SP_USER_ADDRESS = "u_address";
        /**
         * SystemContext opens this file in private mode and stores the six user keys above in it.
         */
        public final static String SP_USER_INFO_FILE_NAME = "user_info";
    }
}
