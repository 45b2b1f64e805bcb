/*
 * The backend replacement's booking endpoints (see HospitalServer): departments and their clinic
 * labels, the doctors, each day's slots of the coming week from the schedules (today: registration,
 * later days: appointment) with their remaining places, the fee, and making a registration (挂号) or
 * an appointment (预约). A paid one gets a bill that stays unpaid until the payment service pays it.
 */
package hospitalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;

import hospitalserver.HospitalServer.ApiError;
import hospitalserver.HospitalServer.Call;

import static hospitalserver.Store.str;

class BookingEndpoints {

    static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    static void register(HospitalServer server) {
        Store store = server.store;

        server.api("/api/section/getSectionList/v2.01", call -> {
            String hospitalId = call.param("hospitalId");
            String parentId = call.param("parentId");
            JsonObject data = new JsonObject();
            data.add("list", store.filter("sections", s -> str(s, "hospitalId").equals(hospitalId) && str(s, "parentId").equals(parentId)));
            return data;
        });

        server.api("/api/cliniclabel/getCliniclabelListWithProfessor/v2.01", call -> {
            JsonObject labels = store.object("clinicLabels");
            String sectionId = call.required("sectionId", "请选择科室");
            return labels.has(sectionId) ? labels.get(sectionId) : new JsonArray();
        });

        server.api("/api/doctor/getDoctorList/v2.01", call -> {
            String hospitalId = call.param("hospitalId");
            String sectionId = call.param("sectionId");
            return Store.page(store.filter("doctors", d -> str(d, "hospitalId").equals(hospitalId)
                    && (sectionId.isEmpty() || str(d, "sectionId").equals(sectionId))), call.page(), call.pageSize());
        });

        server.api("/api/doctor/detail/v2.01", call -> doctor(store, call.required("doctorId", "请选择医生")));

        server.api("/api/regno/searchRegistration/v2.01", call -> {
            String sectionId = call.param("sectionId");
            String doctorId = call.param("doctorId");
            String clinicLabel = call.param("clinicLabel");
            JsonArray rows = new JsonArray();
            for (int offset = 0; offset < 7; offset++) {
                LocalDate day = LocalDate.now().plusDays(offset);
                JsonObject row = null;
                int slot = 0;
                for (JsonElement item : store.list("schedules")) {
                    JsonObject schedule = item.getAsJsonObject();
                    if (slot == 2 || !str(schedule, "sectionId").equals(sectionId) || !str(schedule, "doctorId").equals(doctorId)
                            || (!clinicLabel.isEmpty() && !str(schedule, "clinicLabel").equals(clinicLabel)) || !onDay(schedule, day)) {
                        continue;
                    }
                    if (row == null) {
                        row = new JsonObject();
                        row.addProperty("date", day.toString());
                        row.addProperty("week", WEEK[day.getDayOfWeek().getValue() - 1]);
                        row.addProperty("clinicTypeCn", str(schedule, "clinicTypeCn"));
                        row.addProperty("time2", 0);
                    }
                    slot++;
                    int code = placesLeft(store, schedule, day) <= 0 ? 0 : registrable(schedule, day) ? 1 : 5;
                    row.addProperty("time" + slot, code);
                    row.addProperty("timeCn" + slot, code == 0 ? "已满" : code == 1 ? "可挂号" : "可预约");
                    row.addProperty("timeType" + slot, str(schedule, "timeType"));
                    row.addProperty("timeTypeCn" + slot, timeTypeCn(str(schedule, "timeType")));
                    row.addProperty("clinicLabel" + slot, str(schedule, "clinicLabel"));
                    row.addProperty("address" + slot, str(schedule, "address"));
                }
                if (row != null) {
                    rows.add(row);
                }
            }
            return rows;
        });

        server.api("/api/regno/getRegnoFee/v2.01", call -> {
            patientCard(store, call, call.param("clinicCardNum"));
            JsonObject schedule = schedule(store, call, call.param("regnoDate"));
            JsonObject data = new JsonObject();
            data.addProperty("fee", str(schedule, "fee"));
            data.addProperty("oldFee", str(schedule, "oldFee"));
            data.addProperty("noticeText", "请于就诊当日提前30分钟到" + str(schedule, "address") + "候诊");
            return data;
        });

        server.api("/api/regno/applyRegno/v2.01", call -> {
            JsonObject patient = patientCard(store, call, call.param("clinicCardNum"));
            String date = call.param("regnoDate");
            JsonObject schedule = schedule(store, call, date);
            if (!registrable(schedule, LocalDate.parse(date))) {
                throw new ApiError("dateError", "该时段只能预约");
            }
            for (JsonElement item : store.list("registrations")) {
                JsonObject registration = item.getAsJsonObject();
                if (str(registration, "patientId").equals(str(patient, "id")) && MyBookingEndpoints.registerStatus(store, registration).equals("1")) {
                    throw new ApiError("wantToPayVisitIdRegno", "该就诊人有未支付的挂号，是否去支付？", result(registration, "regnoId"));
                }
            }
            for (JsonElement item : store.list("bespeaks")) {
                JsonObject bespeak = item.getAsJsonObject();
                if (str(bespeak, "patientId").equals(str(patient, "id")) && str(bespeak, "bespeakDate").equals(date)
                        && bespeakStatus(bespeak).equals("1")) {
                    throw new ApiError("wantToPayVisitIdBespeak", "该就诊人今日已有预约，是否取号？", result(bespeak, "bespeakId"));
                }
            }
            if (placesLeft(store, schedule, LocalDate.parse(date)) <= 0) {
                throw new ApiError("full", "号源已满");
            }
            JsonObject registration = booking(store, call, patient, schedule, date, "1");
            registration.addProperty("regnoDate", date);
            registration.addProperty("visitId", String.valueOf(MyBookingEndpoints.nextVisitId(store, registration)));
            store.list("registrations").add(registration);
            MessageEndpoints.write(store, registration, "挂号提醒", str(registration, "patientName") + "已挂" + date + " "
                    + str(registration, "sectionName") + "的号" + (isFree(registration) ? "。" : "，请尽快支付。"), "regnoDetail");
            return result(registration, "regnoId");
        });

        server.api("/api/bespeak/addBespeak/v2.01", call -> {
            JsonObject patient = patientCard(store, call, call.param("clinicCardNum"));
            String date = call.param("bespeakDate");
            JsonObject schedule = schedule(store, call, date);
            if (registrable(schedule, LocalDate.parse(date)) || LocalDate.parse(date).isBefore(LocalDate.now())) {
                throw new ApiError("dateError", "该时段请直接挂号");
            }
            for (JsonElement item : store.list("bespeaks")) {
                JsonObject bespeak = item.getAsJsonObject();
                if (str(bespeak, "patientId").equals(str(patient, "id")) && str(bespeak, "bespeakDate").equals(date)
                        && str(bespeak, "timeType").equals(str(schedule, "timeType")) && !str(bespeak, "cancelled").equals("true")) {
                    throw new ApiError("repeat", "该就诊人已预约此时段");
                }
            }
            if (placesLeft(store, schedule, LocalDate.parse(date)) <= 0) {
                throw new ApiError("full", "号源已满");
            }
            JsonObject bespeak = booking(store, call, patient, schedule, date, "4");
            bespeak.addProperty("bespeakDate", date);
            store.list("bespeaks").add(bespeak);
            MessageEndpoints.write(store, bespeak, "预约提醒", str(bespeak, "patientName") + "已预约" + date + " "
                    + str(bespeak, "sectionName") + "，就诊当日可在线取号。", "bespeakDetail");
            JsonObject data = new JsonObject();
            data.addProperty("bespeakId", str(bespeak, "id"));
            return data;
        });
    }

    static JsonObject doctor(Store store, String doctorId) throws ApiError {
        return store.require("doctors", "doctorId", doctorId, "医生不存在");
    }

    /** the account's patient who holds this card number, at the card's hospital */
    static JsonObject patientCard(Store store, Call call, String clinicCardNum) throws ApiError {
        for (JsonElement item : AccountEndpoints.patients(store, call.account())) {
            for (JsonElement card : item.getAsJsonObject().getAsJsonArray("bidCardList")) {
                if (!clinicCardNum.isEmpty() && str(card.getAsJsonObject(), "clinicCardNum").equals(clinicCardNum)) {
                    JsonObject patient = item.getAsJsonObject().deepCopy();
                    patient.addProperty("hospitalId", str(card.getAsJsonObject(), "hospitalId"));
                    patient.addProperty("hospitalName", str(card.getAsJsonObject(), "hospitalName"));
                    patient.addProperty("clinicCardNum", clinicCardNum);
                    return patient;
                }
            }
        }
        throw new ApiError("noPatient", "请选择就诊人");
    }

    /** the schedule of the slot named by sectionId, doctorId, clinicLabel and timeType, on that date */
    static JsonObject schedule(Store store, Call call, String date) throws ApiError {
        LocalDate day;
        try {
            day = LocalDate.parse(date);
        } catch (RuntimeException e) {
            throw new ApiError("dateError", "日期错误");
        }
        for (JsonElement item : store.list("schedules")) {
            JsonObject schedule = item.getAsJsonObject();
            if (str(schedule, "sectionId").equals(call.param("sectionId")) && str(schedule, "doctorId").equals(call.param("doctorId"))
                    && str(schedule, "clinicLabel").equals(call.param("clinicLabel")) && str(schedule, "timeType").equals(call.param("timeType"))
                    && onDay(schedule, day)) {
                return schedule;
            }
        }
        throw new ApiError("noSchedule", "该时段没有号源");
    }

    /** today's slots are registered (挂号) unless the schedule takes appointments only; later days' are booked (预约) */
    static boolean registrable(JsonObject schedule, LocalDate day) {
        return day.isEqual(LocalDate.now()) && !str(schedule, "bespeakOnly").equals("true");
    }

    private static boolean onDay(JsonObject schedule, LocalDate day) {
        long offset = day.toEpochDay() - LocalDate.now().toEpochDay();
        for (JsonElement d : schedule.getAsJsonArray("days")) {
            if (d.getAsLong() == offset) {
                return true;
            }
        }
        return false;
    }

    /** the schedule's places on that day less the registrations and appointments that hold one */
    static int placesLeft(Store store, JsonObject schedule, LocalDate day) {
        int left = schedule.get("places").getAsInt();
        for (String list : new String[]{"registrations", "bespeaks"}) {
            for (JsonElement item : store.list(list)) {
                JsonObject booking = item.getAsJsonObject();
                if (str(booking, "scheduleId").equals(str(schedule, "id")) && str(booking, "date").equals(day.toString())
                        && !str(booking, "cancelled").equals("true")) {
                    left--;
                }
            }
        }
        return left;
    }

    /** a new registration or appointment of the patient in the slot; a paid one gets its unpaid bill */
    private static JsonObject booking(Store store, Call call, JsonObject patient, JsonObject schedule, String date, String bizType) throws ApiError {
        String id = store.nextId();
        JsonObject section = store.find("sections", "sectionId", str(schedule, "sectionId"));
        JsonObject booking = new JsonObject();
        booking.addProperty("id", id);
        booking.addProperty("userId", str(call.account(), "userId"));
        booking.addProperty("scheduleId", str(schedule, "id"));
        booking.addProperty("date", date);
        booking.addProperty("week", WEEK[LocalDate.parse(date).getDayOfWeek().getValue() - 1]);
        booking.addProperty("timeType", str(schedule, "timeType"));
        booking.addProperty("timeTypeCn", timeTypeCn(str(schedule, "timeType")));
        booking.addProperty("clinicLabel", str(schedule, "clinicLabel"));
        booking.addProperty("clinicTypeCn", str(schedule, "clinicTypeCn"));
        booking.addProperty("address", str(schedule, "address"));
        booking.addProperty("fee", str(schedule, "fee"));
        booking.addProperty("oldFee", str(schedule, "oldFee"));
        booking.addProperty("noticeText", "请于就诊当日提前30分钟到" + str(schedule, "address") + "候诊");
        booking.addProperty("hospitalId", str(patient, "hospitalId"));
        booking.addProperty("hospitalName", str(patient, "hospitalName"));
        booking.addProperty("sectionId", str(schedule, "sectionId"));
        booking.addProperty("sectionName", section == null ? "" : str(section, "sectionName"));
        booking.addProperty("doctorId", str(schedule, "doctorId"));
        booking.addProperty("doctorName", str(schedule, "doctorId").isEmpty() ? "" : str(doctor(store, str(schedule, "doctorId")), "doctorName"));
        booking.addProperty("patientId", str(patient, "id"));
        booking.addProperty("patientName", str(patient, "name"));
        booking.addProperty("clinicCardNum", str(patient, "clinicCardNum"));
        booking.addProperty("orderId", (bizType.equals("1") ? "R" : "B") + id);
        booking.addProperty("serialNum", "S" + id);
        booking.addProperty("billId", "");
        if (!isFree(booking)) {
            JsonObject bill = new JsonObject();
            bill.addProperty("id", store.nextId());
            bill.addProperty("userId", str(booking, "userId"));
            bill.addProperty("bizType", bizType);
            bill.addProperty("bizId", id);
            bill.addProperty("orderId", str(booking, "orderId"));
            bill.addProperty("serialNum", str(booking, "serialNum"));
            bill.addProperty("status", "1");
            bill.addProperty("money", str(booking, "fee"));
            bill.addProperty("oldMoney", str(schedule, "oldFee"));
            bill.addProperty("orderName", bizType.equals("1") ? "挂号费" : "预约挂号费");
            bill.addProperty("orderTypeName", str(booking, "sectionName"));
            bill.addProperty("orderDescript", str(booking, "date") + " " + str(booking, "sectionName") + " " + str(booking, "clinicLabel"));
            for (String key : new String[]{"hospitalId", "hospitalName", "clinicCardNum", "patientName"}) {
                bill.addProperty(key, str(booking, key));
            }
            bill.addProperty("createTimeCn", LocalDate.now().toString());
            store.list("bills").add(bill);
            booking.addProperty("billId", str(bill, "id"));
        }
        return booking;
    }

    static boolean isFree(JsonObject booking) {
        return new BigDecimal(str(booking, "fee")).signum() == 0;
    }

    /** what the app reads as ApplyRegnoResult, with the booking's id under idKey */
    static JsonObject result(JsonObject booking, String idKey) {
        JsonObject result = new JsonObject();
        result.addProperty(idKey, str(booking, "id"));
        for (String key : new String[]{"serialNum", "billId", "orderId", "fee"}) {
            result.addProperty(key, str(booking, key));
        }
        return result;
    }

    /** 1 the day has come (take a number), 6 booked (may cancel), 8 number taken, 2 cancelled, 3 past */
    static String bespeakStatus(JsonObject bespeak) {
        if (str(bespeak, "cancelled").equals("true")) {
            return "2";
        }
        if (!str(bespeak, "regnoId").isEmpty()) {
            return "8";
        }
        LocalDate day = LocalDate.parse(str(bespeak, "bespeakDate"));
        return day.isEqual(LocalDate.now()) ? "1" : day.isAfter(LocalDate.now()) ? "6" : "3";
    }

    static String timeTypeCn(String timeType) {
        return timeType.equals("1") ? "上午" : timeType.equals("2") ? "下午" : "";
    }
}
