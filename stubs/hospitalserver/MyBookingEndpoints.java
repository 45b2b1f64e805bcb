/*
 * The backend replacement's endpoints for the account's own bookings (see HospitalServer): its
 * registrations and appointments with their details, cancelling and deleting them, taking an
 * appointment's number, its bills, the waiting queue, and the payment page. Payment is an outside
 * service that is not rebuilt: its page here only shows the order and the way back into the app, and
 * never pays a bill by itself. A bill that has been paid turns its booking into a paid registration.
 */
package hospitalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

import hospitalserver.HospitalServer.ApiError;
import hospitalserver.HospitalServer.Call;

import static hospitalserver.Store.str;

class MyBookingEndpoints {

    static final Map<String, String> REGISTER_STATUS = Map.of("1", "待支付", "2", "挂号成功", "3", "已取消", "7", "候诊中");
    static final Map<String, String> BESPEAK_STATUS = Map.of("1", "待取号", "2", "已取消", "3", "已过期", "6", "预约成功", "8", "已取号");
    static final Map<String, String> BILL_STATUS = Map.of("1", "待支付", "2", "已支付", "3", "已退款", "4", "退款中", "5", "已关闭");

    static void register(HospitalServer server) {
        Store store = server.store;

        server.api("/api/regno/getRegnoList/v2.01", call -> {
            settle(store);
            return Store.page(mine(store, call, "registrations", r -> registration(store, r)), call.page(), call.pageSize());
        });

        server.api("/api/bespeak/getBespeakList/v2.01", call -> {
            settle(store);
            return Store.page(mine(store, call, "bespeaks", MyBookingEndpoints::bespeak), call.page(), call.pageSize());
        });

        server.api("/api/regno/detail/v2.01", call -> {
            settle(store);
            return registration(store, own(store, call, "registrations"));
        });

        server.api("/api/bespeak/detail/v2.01", call -> {
            settle(store);
            return bespeak(own(store, call, "bespeaks"));
        });

        server.api("/api/regno/cancelRegno/v2.01", call -> {
            JsonObject registration = own(store, call, "registrations");
            if (!registerStatus(store, registration).equals("2")) {
                throw new ApiError("statusError", "该挂号不能取消");
            }
            registration.addProperty("cancelled", "true");
            JsonObject bill = store.find("bills", "id", str(registration, "billId"));
            if (bill != null) {
                bill.addProperty("status", "3");
            }
            MessageEndpoints.write(store, registration, "挂号提醒", str(registration, "patientName") + "的挂号已取消，挂号费将原路退回。", "regnoDetail");
            return new JsonObject();
        });

        server.api("/api/bespeak/cancelBespeak/v2.01", call -> {
            JsonObject bespeak = own(store, call, "bespeaks");
            if (!BookingEndpoints.bespeakStatus(bespeak).equals("6")) {
                throw new ApiError("statusError", "该预约不能取消");
            }
            bespeak.addProperty("cancelled", "true");
            MessageEndpoints.write(store, bespeak, "预约提醒", str(bespeak, "patientName") + "的预约已取消。", "bespeakDetail");
            JsonObject bill = store.find("bills", "id", str(bespeak, "billId"));
            if (bill != null) {
                bill.addProperty("status", "5");
            }
            return new JsonObject();
        });

        server.api("/api/regno/deleteRegno/v2.01", call -> {
            JsonObject registration = own(store, call, "registrations");
            if ("127".contains(registerStatus(store, registration))) {
                throw new ApiError("statusError", "该挂号不能删除");
            }
            store.list("registrations").remove(registration);
            return new JsonObject();
        });

        server.api("/api/bespeak/deleteBespeak/v2.01", call -> {
            JsonObject bespeak = own(store, call, "bespeaks");
            if ("168".contains(BookingEndpoints.bespeakStatus(bespeak))) {
                throw new ApiError("statusError", "该预约不能删除");
            }
            store.list("bespeaks").remove(bespeak);
            return new JsonObject();
        });

        server.api("/api/regno/regnoSuccess/v2.01", call -> {
            settle(store);
            String orderId = call.required("orderId", "订单号错误");
            JsonObject registration;
            if (call.param("bizType").equals("4")) {
                JsonObject bespeak = store.owned("bespeaks", "orderId", orderId, call.account(), "预约不存在");
                if (!BookingEndpoints.bespeakStatus(bespeak).equals("1") && !BookingEndpoints.bespeakStatus(bespeak).equals("8")) {
                    throw new ApiError("statusError", "未到取号时间");
                }
                if (!paid(store, bespeak)) {
                    throw new ApiError("notPaid", "请先支付");
                }
                registration = takeNumber(store, bespeak);
            } else {
                registration = store.owned("registrations", "orderId", orderId, call.account(), "挂号不存在");
                if (!paid(store, registration)) {
                    throw new ApiError("notPaid", "请先支付");
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("regnoId", str(registration, "id"));
            return data;
        });

        server.api("/api/bill/getBillList/v2.01", call -> {
            settle(store);
            return Store.page(mine(store, call, "bills", MyBookingEndpoints::bill), call.page(), call.pageSize());
        });

        server.api("/api/bill/detail/v2.01", call -> bill(own(store, call, "bills")));

        server.api("/api/bill/deleteBill/v2.01", call -> {
            JsonObject bill = own(store, call, "bills");
            if ("14".contains(str(bill, "status"))) {
                throw new ApiError("statusError", "该账单不能删除");
            }
            store.list("bills").remove(bill);
            return new JsonObject();
        });

        server.api("/api/wait/index/v2.01", call -> {
            settle(store);
            String userId = str(call.account(), "userId");
            String hospitalId = call.param("hospitalId");
            JsonArray list = new JsonArray();
            for (JsonElement item : store.list("registrations")) {
                JsonObject registration = item.getAsJsonObject();
                String status = registerStatus(store, registration);
                if (str(registration, "userId").equals(userId) && str(registration, "hospitalId").equals(hospitalId)
                        && str(registration, "date").equals(LocalDate.now().toString()) && (status.equals("2") || status.equals("7"))) {
                    JsonObject schedule = store.find("schedules", "id", str(registration, "scheduleId"));
                    JsonObject queue = new JsonObject();
                    for (String key : new String[]{"hospitalName", "sectionName", "doctorName", "clinicTypeCn", "visitId", "patientName"}) {
                        queue.addProperty(key, str(registration, key));
                    }
                    queue.addProperty("clinicType", str(registration, "doctorId").isEmpty() ? "0" : "1");
                    queue.addProperty("nowOrderId", schedule == null ? "0" : str(schedule, "nowServing"));
                    list.add(queue);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        server.page("/html/pay/send/v2.01", call -> {
            JsonObject bill = store.owned("bills", "orderId", call.param("orderId"),
                    store.accountOfSession(store.session(call.param("sessionId"))), "订单不存在");
            if (!str(bill, "serialNum").equals(call.param("serialNum"))) {
                throw new ApiError("notFound", "订单不存在");
            }
            String back = "shoujiyiyuan-call://pay?action=" + ("14".contains(str(bill, "bizType")) ? "regnoDetail" : "billDetail") + "&id=" + str(bill, "id");
            return Endpoints.html("在线支付", "<p>" + str(bill, "patientName") + " " + str(bill, "orderName") + "</p><p>订单号：" + str(bill, "orderId")
                    + "</p><p>金额：" + str(bill, "money") + "元</p><p>状态：" + BILL_STATUS.get(str(bill, "status"))
                    + "</p><p>支付服务暂不可用，请稍后再试。</p><p><a href=\"" + back + "\">查看账单</a></p>"
                    + "<p><a href=\"shoujiyiyuan-call://pay?action=wait\">候诊排队</a></p><p><a href=\"shoujiyiyuan-call://pay?action=index\">返回首页</a></p>");
        });

        server.page("/html/bill/detail/v2.01", call -> {
            JsonObject bill = store.owned("bills", "id", call.param("id"), store.accountOfSession(store.session(call.param("sessionId"))), "账单不存在");
            StringBuilder rows = new StringBuilder("<table>");
            if (bill.has("items")) {
                for (JsonElement item : bill.getAsJsonArray("items")) {
                    rows.append("<tr><td>").append(str(item.getAsJsonObject(), "name")).append("</td><td>")
                            .append(str(item.getAsJsonObject(), "amount")).append("元</td></tr>");
                }
            }
            return Endpoints.html(str(bill, "orderName"), rows.append("</table><p>合计：").append(str(bill, "money")).append("元</p>").toString());
        });
    }

    /** the account's items of the collection, newest first, filtered by hospitalId and patientId, as the app reads them */
    private static JsonArray mine(Store store, Call call, String name, java.util.function.Function<JsonObject, JsonObject> view) throws ApiError {
        String userId = str(call.account(), "userId");
        String hospitalId = call.param("hospitalId");
        String patientId = call.param("patientId");
        JsonArray list = new JsonArray();
        JsonArray all = store.list(name);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject item = all.get(i).getAsJsonObject();
            if (str(item, "userId").equals(userId) && (hospitalId.isEmpty() || str(item, "hospitalId").equals(hospitalId))
                    && (patientId.isEmpty() || str(item, "patientId").equals(patientId))) {
                list.add(view.apply(item));
            }
        }
        return list;
    }

    /** the account's item of the collection named by the id param */
    private static JsonObject own(Store store, Call call, String name) throws ApiError {
        return store.owned(name, "id", call.param("id"), call.account(), "记录不存在");
    }

    /** 3 cancelled, 1 its bill is unpaid, 7 checked in at the hospital, else 2 */
    static String registerStatus(Store store, JsonObject registration) {
        if (str(registration, "cancelled").equals("true")) {
            return "3";
        }
        if (!paid(store, registration)) {
            return "1";
        }
        return str(registration, "checkedIn").equals("true") ? "7" : "2";
    }

    static boolean paid(Store store, JsonObject booking) {
        JsonObject bill = store.find("bills", "id", str(booking, "billId"));
        return bill == null || !str(bill, "status").equals("1");
    }

    private static JsonObject registration(Store store, JsonObject registration) {
        JsonObject view = registration.deepCopy();
        String status = registerStatus(store, registration);
        view.addProperty("registerStatus", status);
        view.addProperty("registerStatusCn", REGISTER_STATUS.get(status));
        view.addProperty("cardNo", str(registration, "clinicCardNum"));
        return view;
    }

    private static JsonObject bespeak(JsonObject bespeak) {
        JsonObject view = bespeak.deepCopy();
        String status = BookingEndpoints.bespeakStatus(bespeak);
        view.addProperty("bespeakStatus", status);
        view.addProperty("bespeakStatusCn", BESPEAK_STATUS.get(status));
        view.addProperty("cardNo", str(bespeak, "clinicCardNum"));
        view.addProperty("bespeakToRegnoNoticeText", "就诊当日可在线取号");
        view.addProperty("cancelEndTime", LocalDate.parse(str(bespeak, "bespeakDate")).minusDays(1) + " 24:00前可取消");
        return view;
    }

    private static JsonObject bill(JsonObject bill) {
        JsonObject view = bill.deepCopy();
        view.addProperty("statusCn", BILL_STATUS.get(str(bill, "status")));
        return view;
    }

    /** the next number in the queue of the registration's slot: after the one being served today and after the slot's other registrations */
    static int nextVisitId(Store store, JsonObject registration) {
        JsonObject schedule = store.find("schedules", "id", str(registration, "scheduleId"));
        int last = schedule == null || !str(registration, "date").equals(LocalDate.now().toString()) ? 0 : Integer.parseInt(str(schedule, "nowServing"));
        for (JsonElement item : store.list("registrations")) {
            JsonObject other = item.getAsJsonObject();
            if (str(other, "scheduleId").equals(str(registration, "scheduleId")) && str(other, "date").equals(str(registration, "date"))) {
                last = Math.max(last, Integer.parseInt(str(other, "visitId")));
            }
        }
        return last + 1;
    }

    /** the registration that taking the appointment's number makes (once) */
    private static JsonObject takeNumber(Store store, JsonObject bespeak) {
        JsonObject registration = store.find("registrations", "id", str(bespeak, "regnoId"));
        if (registration == null) {
            registration = bespeak.deepCopy();
            registration.addProperty("id", store.nextId());
            registration.addProperty("bespeakId", str(bespeak, "id"));
            registration.addProperty("regnoDate", str(bespeak, "bespeakDate"));
            registration.addProperty("orderId", "R" + str(registration, "id"));
            registration.addProperty("visitId", String.valueOf(nextVisitId(store, registration)));
            store.list("registrations").add(registration);
            bespeak.addProperty("regnoId", str(registration, "id"));
        }
        return registration;
    }

    /** what the payment service's notices would do: an appointment of today whose bill is paid gets its number */
    static void settle(Store store) {
        for (JsonElement item : store.list("bespeaks")) {
            JsonObject bespeak = item.getAsJsonObject();
            if (!str(bespeak, "billId").isEmpty() && paid(store, bespeak) && BookingEndpoints.bespeakStatus(bespeak).equals("1")) {
                takeNumber(store, bespeak);
            }
        }
    }
}
