/*
 * The backend replacement's account endpoints (see HospitalServer): log in and out, register,
 * reset a forgotten password, the personal centre and the changes of name, password and mobile.
 * Passwords are kept as the SHA-256 hex that the app sends.
 */
package hospitalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hospitalserver.HospitalServer.ApiError;
import hospitalserver.HospitalServer.Call;
import hospitalserver.Store.Session;

import static hospitalserver.Store.str;

/**
 * Account routes are registered on the server; each handler checks request parameters against the
 * Store's accounts and answers a JsonObject or throws ApiError with a code and message. Multi-step
 * flows keep their progress in the Session: login sets userId and logout clears it; saveMobile
 * creates the account and sets registeredMobile, which saveOtherInfo needs; checkSmsCode or
 * identityAccountInfo set verifiedMobile, which modifyPassword and modifyMobile need and then
 * clear. checkSms passes only when the mobile equals session.smsMobile and the code parameter
 * equals session.smsCode, then clears the code so it works once. Passwords must be 64 lowercase
 * hex digits and are compared as exact strings; mobiles must be 1 and ten digits; ID numbers 17
 * digits then a digit or X, an odd seventeenth digit giving sex 1. Resetting the password or
 * changing the mobile also needs the names and ID numbers of the account's first two patients.
 */
class AccountEndpoints {

    static void register(HospitalServer server) {
        Store store = server.store;

        server.api("/api/user_passport/login/v2.01", call -> {
            JsonObject account = store.find("accounts", "mobile", call.param("mobile"));
            if (account == null || !str(account, "password").equals(call.param("password"))) {
                throw new ApiError("loginError", "手机号或密码错误");
            }
            account.addProperty("clientId", call.param("clientId"));
            call.session.userId = str(account, "userId");
            return user(store, account);
        });

        server.api("/api/user_passport/logout/v2.01", call -> {
            call.account();
            call.session.userId = null;
            return new JsonObject();
        });

        server.api("/api/user_register/getBindCode/v2.01", call -> {
            String mobile = mobile(call, "mobile");
            if (store.find("accounts", "mobile", mobile) != null) {
                throw new ApiError("mobileRegistered", "该手机号已注册");
            }
            store.sendSms(call.session, mobile);
            return new JsonObject();
        });

        server.api("/api/user_register/saveMobile/v2.01", call -> {
            String mobile = mobile(call, "mobile");
            if (store.find("accounts", "mobile", mobile) != null) {
                throw new ApiError("mobileRegistered", "该手机号已注册");
            }
            checkSms(call, mobile);
            JsonObject account = new JsonObject();
            account.addProperty("userId", store.nextId());
            account.addProperty("mobile", mobile);
            account.addProperty("password", password(call, "password"));
            account.addProperty("name", "");
            account.addProperty("sex", "");
            account.addProperty("idCardNum", "");
            store.list("accounts").add(account);
            call.session.registeredMobile = mobile;
            return new JsonObject();
        });

        server.api("/api/user_register/saveOtherInfo/v2.01", call -> {
            JsonObject account = call.session.registeredMobile == null ? null
                    : store.find("accounts", "mobile", call.session.registeredMobile);
            if (account == null) {
                throw new ApiError("noRegister", "请先验证手机号");
            }
            String idCardNum = idCardNum(call.param("idCardNum"));
            account.addProperty("name", call.required("name", "请填写姓名"));
            account.addProperty("idCardNum", idCardNum);
            account.addProperty("sex", sexOf(idCardNum));
            account.addProperty("password", password(call, "password"));
            call.session.registeredMobile = null;
            return new JsonObject();
        });

        server.api("/api/user_forgetpass/getSmsCode/v2.01", call -> {
            if (!call.param("mobile").isEmpty()) {
                String mobile = mobile(call, "mobile");
                if (store.find("accounts", "mobile", mobile) == null) {
                    throw new ApiError("noAccount", "该手机号未注册");
                }
                store.sendSms(call.session, mobile);
                return new JsonObject();
            }
            String name = call.required("name", "请填写姓名");
            String idCardNum = call.required("idCardNum", "请填写身份证号码");
            for (JsonElement item : store.list("accounts")) {
                JsonObject account = item.getAsJsonObject();
                if (str(account, "name").equals(name) && str(account, "idCardNum").equalsIgnoreCase(idCardNum)) {
                    store.sendSms(call.session, str(account, "mobile"));
                    return user(store, account);
                }
            }
            throw new ApiError("noAccount", "没有找到该用户");
        });

        server.api("/api/user_forgetpass/checkSmsCode/v2.01", call -> {
            checkSms(call, call.session.smsMobile);
            call.session.verifiedMobile = call.session.smsMobile;
            return patientList(store, store.find("accounts", "mobile", call.session.verifiedMobile));
        });

        server.api("/api/user_forgetpass/modifyPassword/v2.01", call -> {
            JsonObject account = call.session.verifiedMobile == null ? null
                    : store.find("accounts", "mobile", call.session.verifiedMobile);
            if (account == null) {
                throw new ApiError("noVerify", "请先验证手机号");
            }
            checkPatients(store, call, account);
            account.addProperty("password", password(call, "password"));
            call.session.verifiedMobile = null;
            return new JsonObject();
        });

        server.api("/api/user_center/index/v2.01", call -> user(store, call.account()));

        server.api("/api/user_center/identityConfirm/v2.01", call -> {
            JsonObject account = call.account();
            if (!str(account, "idCardNum").equalsIgnoreCase(call.param("idCardNum"))
                    || !str(account, "password").equals(call.param("password"))) {
                throw new ApiError("identityError", "身份证号码或密码错误");
            }
            return new JsonObject();
        });

        server.api("/api/user_center/getRegMobileSmsCode/v2.01", call -> {
            JsonObject account = call.account();
            if (!str(account, "mobile").equals(call.param("mobile"))) {
                throw new ApiError("mobileError", "请填写当前账号的手机号");
            }
            store.sendSms(call.session, call.param("mobile"));
            return new JsonObject();
        });

        server.api("/api/user_center/identityAccountInfo/v2.01", call -> {
            JsonObject account = call.account();
            if (!str(account, "password").equals(call.param("password"))) {
                throw new ApiError("passwordError", "密码错误");
            }
            checkSms(call, str(account, "mobile"));
            call.session.verifiedMobile = str(account, "mobile");
            return patientList(store, account);
        });

        server.api("/api/user_center/getNewMobileSmsCode/v2.01", call -> {
            call.account();
            String mobile = mobile(call, "mobile");
            if (store.find("accounts", "mobile", mobile) != null) {
                throw new ApiError("mobileRegistered", "该手机号已注册");
            }
            store.sendSms(call.session, mobile);
            return new JsonObject();
        });

        server.api("/api/user_center/modifyMobile/v2.01", call -> {
            JsonObject account = call.account();
            if (!str(account, "mobile").equals(call.session.verifiedMobile)) {
                throw new ApiError("noVerify", "请先验证身份");
            }
            String mobile = mobile(call, "mobile");
            if (store.find("accounts", "mobile", mobile) != null) {
                throw new ApiError("mobileRegistered", "该手机号已注册");
            }
            checkPatients(store, call, account);
            checkSms(call, mobile);
            account.addProperty("mobile", mobile);
            call.session.verifiedMobile = null;
            return new JsonObject();
        });

        server.api("/api/user_center/modifyName/v2.01", call -> {
            JsonObject account = call.account();
            account.addProperty("name", call.required("name", "请输入正确的姓名"));
            return new JsonObject();
        });

        server.api("/api/user_center/modifyPass/v2.01", call -> {
            JsonObject account = call.account();
            if (!str(account, "password").equals(call.param("oldpassword"))) {
                throw new ApiError("passwordError", "原密码错误");
            }
            checkSms(call, str(account, "mobile"));
            account.addProperty("password", password(call, "newpassword"));
            return new JsonObject();
        });

        server.page("/html/service_agreement/index/v2.01", call -> Endpoints.html("服务协议",
                "<p>使用本应用预约挂号、缴费和查询报告，即表示您同意按医院规定如实填写就诊人信息。</p>"));
        server.page("/html/direction/index/v2.01", call -> Endpoints.html("使用说明",
                "<p>先选择医院，再在个人中心添加就诊人，即可预约挂号、查询报告和缴费。</p>"));
    }

    /** the profile the app reads as data.User */
    static JsonObject user(Store store, JsonObject account) {
        JsonObject user = new JsonObject();
        for (String key : new String[]{"userId", "mobile", "name", "sex", "idCardNum"}) {
            user.addProperty(key, str(account, key));
        }
        user.addProperty("clinicCardCount", patients(store, account).size());
        return user;
    }

    static JsonArray patients(Store store, JsonObject account) {
        String userId = str(account, "userId");
        return store.filter("clinicCards", card -> str(card, "userId").equals(userId));
    }

    private static JsonObject patientList(Store store, JsonObject account) {
        JsonObject data = new JsonObject();
        data.add("list", patients(store, account));
        return data;
    }

    /** the first two patients of the account must come back with their names and ID numbers */
    private static void checkPatients(Store store, Call call, JsonObject account) throws ApiError {
        JsonArray patients = patients(store, account);
        for (int i = 0; i < Math.min(2, patients.size()); i++) {
            JsonObject patient = patients.get(i).getAsJsonObject();
            if (!str(patient, "name").equals(call.param("name" + (i + 1)))
                    || !str(patient, "idCardNum").equalsIgnoreCase(call.param("id" + (i + 1)))) {
                throw new ApiError("identityError", str(patient, "name") + "的身份证号码不正确");
            }
        }
    }

    private static void checkSms(Call call, String mobile) throws ApiError {
        Session session = call.session;
        if (mobile == null || !mobile.equals(session.smsMobile) || !call.param("code").equals(session.smsCode)) {
            throw new ApiError("codeError", "验证码错误");
        }
        session.smsCode = null;
    }

    private static String mobile(Call call, String name) throws ApiError {
        String mobile = call.param(name);
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError("mobileError", "手机号格式错误");
        }
        return mobile;
    }

    private static String password(Call call, String name) throws ApiError {
        String password = call.param(name);
        if (!password.matches("[0-9a-f]{64}")) {
            throw new ApiError("passwordError", "密码格式错误");
        }
        return password;
    }

    private static String idCardNum(String idCardNum) throws ApiError {
        if (!idCardNum.matches("\\d{17}[\\dXx]")) {
            throw new ApiError("idCardError", "身份证号码格式错误");
        }
        return idCardNum;
    }

    /** 1 male, 2 female, from the 17th digit of the ID number */
    static String sexOf(String idCardNum) {
        return (idCardNum.charAt(16) - '0') % 2 == 1 ? "1" : "2";
    }
}
