/*
 * Holds the service addresses and endpoint paths the client uses, all as public static constants
 * with no methods. Three absolute base addresses share one host and differ only in their last
 * segment. The grouped paths below each begin with a slash and name one operation, so a full
 * address comes from joining a base with a path, as PAYMENT_ALIPAYNOTIFY does with the openapi
 * base. A few plain keywords and one mutable flag sit beside the paths.
 */
package app.easy.report.http;

public class ApiUtils {

    /**
     * Has no trailing slash, so appending a path that starts with a slash gives exactly one
     * separator; for example, this base plus TICKET_SEND ends in /api/ticket/send.
     */
    public static final String DEFAULT_BASE_URL = "https://service.example/api";
    /**
     * Both this value and PAYMENT_ALIPAYNOTIFY are compile-time constants, so Java copies their
     * text into the classes that read them. After an edit here, those classes keep the old text
     * until they are recompiled.
     */
    public static final String DEFAULT_OPENAPI_URL = "https://service.example/openapi";
    public static final String DEFAULT_APP_URL = "https://service.example/app";

    /**
     * A relative path that belongs to no section, unlike the grouped paths below.
     */
    public static final String SHARE = "/share";


    /**
     * Only the host root, without the /api, /openapi or /app segment that the three base addresses
     * add.
     */
    public static final String ROOT_APK = "https://service.example";

    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * USER, ENTERPRISE and PASSWORD have no leading slash, and each value equals its own name.
     * PERSONAL_TOKEN and ENTERPRISE_TOKEN follow the same pattern, so none of these five is an
     * endpoint path to join onto a base.
     */
    public static final String USER = "USER";
    public static final String ENTERPRISE = "ENTERPRISE";
    public static final String PASSWORD = "PASSWORD";

    // /ticket
    public static final String TICKET_SEND = "/ticket/send";
    public static final String TICKET_VALIDATE = "/ticket/validate";

    // /account
    public static final String PERSONAL_SIGNUP = "/account/signup";
    /**
     * Holds the same text as ACCOUNT_VALIDSIGNUP, so both names reach one endpoint. Changing that
     * path means editing both constants.
     */
    public static final String PERSONAL_VALIDSIGNUP = "/account/validsignup";
    public static final String PERSONAL_TOKEN = "PERSONAL_TOKEN";
    public static final String PERSONAL_MODIFYPROFILE = "/account/modifyprofile";
    public static final String PERSONAL_UPLOADAVATAR = "/account/uploadavatar";
    public static final String ACCOUNT_LOGIN = "/account/login";
    public static final String ACCOUNT_FINDPASSWORD = "/account/findpassword";
    public static final String ACCOUNT_CHANGEPASSWORD = "/account/changepassword";
    public static final String ACCOUNT_INFO = "/account/info";
    public static final String ACCOUNT_VALIDSIGNUP = "/account/validsignup";
    public static final String ACCOUNT_MODIFYEMAIL = "/account/modifyemail";
    public static final String ACCOUNT_MODIFYPHONE = "/account/modifyphone";


    // /enterprise
    public static final String ENTERPRISE_TOKEN = "ENTERPRISE_TOKEN";
    public static final String ENTERPRISE_CREATE = "/enterprise/create";
    public static final String ENTERPRISE_MODIFYPROFILE = "/enterprise/modifyprofile";
    public static final String ENTERPRISE_INFO = "/enterprise/info";
    public static final String ENTERPRISE_SEARCHUSER = "/enterprise/searchuser";
    public static final String ENTERPRISE_INVITE = "/enterprise/invite";
    public static final String ENTERPRISE_MATCHINGUSER = "/enterprise/matchinguserswithphones";
    public static final String ENTERPRISE_AGREEINVITE = "/enterprise/agreeinvite";
    public static final String ENTERPRISE_REFUSEINVITE = "/enterprise/refuseinvite";
    public static final String ENTERPRISE_UPLOADAVATAR = "/enterprise/uploadavatar";
    public static final String ENTERPRISE_LIST = "/enterprise/list";
    public static final String ENTERPRISE_ADMINSELECTORLIST = "/enterprise/adminselectorlist";
    public static final String ENTERPRISE_CHANGEADMIN = "/enterprise/changeadmin";
    public static final String ENTERPRISE_JOINING = "/enterprise/joining";
    public static final String ENTERPRISE_INVITEWITHEMAILS = "/enterprise/invitewithemails";
    public static final String ENTERPRISE_MODIFYREGION = "/enterprise/modifyregion";
    public static final String ENTERPRISE_MODIFYINDUSTRYS = "/enterprise/modifyindustrys";
    public static final String ENTERPRISE_REMOVEEMPLOYEE = "/enterprise/removeemployee";
    public static final String ENTERPRISE_UNLINK = "/enterprise/unlink";
    public static final String ENTERPRISE_CHANGRWORKING = "/enterprise/changeworking";
    // /department
    public static final String DEPARTEMNT_CREATE = "/department/create";
    public static final String DEPARTEMNT_MODIFYPROFILR = "/department/modifyprofile";
    public static final String DEPARTEMNT_PARENTSELECTORLIST = "/department/parentselectorlist";
    public static final String DEPARTEMNT_LEADERSELECTORLIST = "/department/leaderselectorlist";
    public static final String DEPARTEMNT_REMOVE = "/department/remove";
    public static final String DEPARTEMNT_INFO = "/department/info";
    public static final String DEPARTEMNT_LIST = "/department/list";

    // /project
    public static final String PROJECT_CREATE = "/project/create";
    public static final String PROJECT_MODIFYPROFILE = "/project/modifyprofile";
    public static final String PROJECT_ADDMEMBERS = "/project/addmembers";
    public static final String PROJECT_REMOVEMEMBERS = "/project/removemembers";
    public static final String PROJECT_INFO = "/project/info";
    public static final String PROJECT_LEADERSELECTORLIST = "/project/leaderselectorlist";
    public static final String PROJECT_MEMBERSELECTORLIST = "/project/memberselectorlist";
    public static final String PROJECT_CHANGELEADER = "/project/changeleader";
    /**
     * Placed in the project group and resolves to the project list path. PROJECT_LIST_ALL2
     * resolves to the list2 variant beside it.
     */
    public static final String EMPLOYEE_LIST_ALL = "/project/list";
    public static final String PROJECT_LIST_ALL2 = "/project/list2";
    public static final String PROJECT_LISTPROGRESSING = "/project/listprogressing";
    public static final String PROJECT_LISTTODAYSUBMITED = "/project/listtodaysubmited";

    // /employee
    public static final String EMPLOYEE_INFO = "/employee/info";
    public static final String EMPLOYEE_LIST = "/employee/list";
    public static final String EMPLOYEE_NEWLIST = "/employee/newlist";
    public static final String EMPLOYEE_NEWLISTCOUNT = "/employee/newlistcount";
    public static final String EMPLOYEE_MODIFYDEPARTEMNT = "/employee/modifydepartment";
    public static final String EMPLOYEE_MODIFYJOBNUMBER = "/employee/modifyjobnumber";
    public static final String EMPLOYEE_MODIFYPOSITIONNAME = "/employee/modifypositionname";
    public static final String EMPLOYEE_MODIFYCANCREATEPROJECT = "/employee/modifycancreateproject";
    /**
     * The path segment is mysubmitsubordinatelist, which differs from the constant name, so search
     * by the path text when tracing this endpoint.
     */
    public static final String EMPLOYEE_MYSUBBORDINATELIST = "/employee/mysubmitsubordinatelist";


    // /region
    public static final String REGION_PROVINCES = "/region/provinces";
    public static final String REGION_CITYS = "/region/citys";

    // /industry
    public static final String INDUSTRY_GET = "/industry/list";

    // /thing
    public static final String THING_PROJECTSDAYLIST = "/thing/projectsdaylist";
    public static final String THING_PROJECTSPAGEDAYLIST = "/thing/projectspagedaylist";
    public static final String THING_SUBORDINATESPAGEDAYLIST = "/thing/subordinatespagedaylist";
    public static final String THING_SUBORDINATESDAYLIST = "/thing/subordinatesdaylist";
    public static final String THING_SUBORDINATEDAYLIST = "/thing/subordinatedaylist";
    public static final String THING_PROJECTDAYLIST = "/thing/projectdaylist";
    public static final String THING_DAYLIST = "/thing/daylist";
    public static final String THING_ONEPROJECTSLIST = "/thing/projectlist";
    public static final String THING_SEARCHLIST = "/thing/searchlist";
    public static final String THING_SUBORDINATELIST = "/thing/subordinatelist";
    public static final String THING_SUBMIT = "/thing/submit";
    public static final String THING_UPDATE = "/thing/update";
    public static final String THING_LIST  = "/thing/list";
    public static final String THING_DELETE = "/thing/delete";

    // /notice
    public static final String NOTICE_PENDING = "/notice/pending";
    public static final String NOTICE_PENDINGCOUNT = "/notice/pendingcount";

    //地址
    public static final String GET_ABOUT_TASK_PLUS_URL = "/downloads/easyreport_android.json";

    // /payment
    public static final String PAYMENT_STANDARDS = "/payment/standards";
    public static final String PAYMENT_CREATEORDER = "/payment/createorder";
    public static final String PAYMENT_PROCESSORDER = "/payment/processorder";
    /**
     * The only path stored together with its host. It must not be joined onto another base, or the
     * host would appear twice.
     */
    public static final String PAYMENT_ALIPAYNOTIFY = DEFAULT_OPENAPI_URL + "/payment/alipaynotify";
    public static final String PAYMENT_CALCUTLATEPRICE = "/payment/calcutlateprice";

    // /timingreport
    public static final String TIMINGREPORT_CREATE = "/timingreport/create";
    public static final String TIMINGREPORT_DELETE = "/timingreport/delete";
    public static final String TIMINGREPORT_INFO = "/timingreport/info";
    public static final String TIMINGREPORT_LIST = "/timingreport/list";
    public static final String TIMINGREPORT_MODIFYPROFILE = "/timingreport/modifyprofile";

    /**
     * The only non-final field. It is a process-wide flag that starts false, any class can set it,
     * and nothing in this class resets it.
     */
    public static boolean ISADDMIN = false;
}
