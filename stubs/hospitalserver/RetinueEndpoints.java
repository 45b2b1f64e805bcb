/*
 * The backend replacement's follow-up endpoints (see HospitalServer): the doctors who take follow-up
 * patients, the account's follow-up relations (1 can apply, 2 applied, 3 in follow-up, 4 doctor busy,
 * 5 ended) with each relation's thread of messages, and the uploaded images, stored in memory and
 * served back by URL. The doctors' side is another program: their answers come with the seed data.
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

class RetinueEndpoints {

    static final Map<String, String> STATUS = Map.of("1", "可申请", "2", "待审核", "3", "随诊中", "4", "医生较忙", "5", "已结束");

    static void register(HospitalServer server) {
        Store store = server.store;

        server.api("/api/retinue_doctor/getRetinueDocList/v2.01", call -> {
            String userId = str(call.account(), "userId");
            JsonArray list = new JsonArray();
            for (JsonElement item : store.filter("retinues", r -> str(r, "userId").equals(userId))) {
                list.add(view(item.getAsJsonObject()));
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        server.api("/api/retinue_doctor/searchRegnoDocList/v2.01", call -> {
            String userId = str(call.account(), "userId");
            String hospitalId = call.param("hospitalId");
            String doctorKey = call.param("doctorKey");
            JsonArray list = new JsonArray();
            for (JsonElement d : store.filter("doctors", d -> d.get("retinue").getAsBoolean()
                    && (hospitalId.isEmpty() || str(d, "hospitalId").equals(hospitalId)) && (doctorKey.isEmpty() || str(d, "doctorKey").equals(doctorKey)))) {
                JsonObject doctor = d.getAsJsonObject();
                for (JsonElement p : AccountEndpoints.patients(store, call.account())) {
                    JsonObject card = PatientEndpoints.card(p.getAsJsonObject(), str(doctor, "hospitalId"));
                    if (str(card, "clinicCardNum").isEmpty()) {
                        continue;
                    }
                    JsonObject relation = relation(store, userId, str(doctor, "doctorId"), str(card, "id"));
                    JsonObject row = relation != null ? view(relation) : newRelation(doctor, card);
                    if (relation == null && str(doctor, "retinueBusy").equals("true")) {
                        row.addProperty("status", "4");
                        row.addProperty("statusCn", STATUS.get("4"));
                    }
                    list.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        server.api("/api/retinue_doctor/applyForRetinue/v2.01", call -> {
            JsonObject doctor = BookingEndpoints.doctor(store, call.required("doctorId", "请选择医生"));
            JsonObject patient = BookingEndpoints.patientCard(store, call, call.param("clinicCardNum"));
            String userId = str(call.account(), "userId");
            JsonObject relation = relation(store, userId, str(doctor, "doctorId"), str(patient, "id"));
            if (!doctor.get("retinue").getAsBoolean() || str(doctor, "retinueBusy").equals("true")) {
                throw new ApiError("busy", "医生较忙，请改日再申请");
            }
            if (relation != null && !str(relation, "status").equals("5")) {
                throw new ApiError("repeat", "已经申请过该医生的随诊");
            }
            relation = newRelation(doctor, PatientEndpoints.card(patient, str(doctor, "hospitalId")));
            relation.addProperty("recId", store.nextId());
            relation.addProperty("userId", userId);
            relation.addProperty("status", "2");
            relation.addProperty("image", call.param("images"));
            relation.addProperty("sex", str(patient, "sex"));
            relation.addProperty("age", String.valueOf(LocalDate.now().getYear() - Integer.parseInt(str(patient, "idCardNum").substring(6, 10))));
            relation.addProperty("applyTime", String.valueOf(System.currentTimeMillis() / 1000));
            relation.add("answers", new JsonArray());
            store.list("retinues").add(relation);
            return new JsonObject();
        });

        server.api("/api/retinue_doctor/delRetinueDoc/v2.01", call -> {
            JsonObject relation = own(store, call);
            if (!str(relation, "status").equals("5")) {
                throw new ApiError("statusError", "只有在医生停止随诊后才可删除！");
            }
            store.list("retinues").remove(relation);
            return new JsonObject();
        });

        server.api("/api/retinue_doctor/getRetinueDetail/v2.01", call -> {
            JsonObject detail = view(own(store, call));
            detail.remove("answers");
            return detail;
        });

        server.api("/api/interrogation/getAnswerList/v2.01", call -> {
            JsonObject data = new JsonObject();
            data.add("list", own(store, call).getAsJsonArray("answers"));
            return data;
        });

        server.api("/api/interrogation/answer/v2.01", call -> {
            JsonObject relation = own(store, call);
            if (!str(relation, "status").equals("3")) {
                throw new ApiError("statusError", "随诊未开始或已结束");
            }
            if (call.param("content").isEmpty() && call.param("images").isEmpty()) {
                throw new ApiError("paramError", "请输入内容");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("actorType", "2");
            answer.addProperty("content", call.param("content"));
            answer.addProperty("images", call.param("images"));
            answer.addProperty("addTime", String.valueOf(System.currentTimeMillis() / 1000));
            relation.getAsJsonArray("answers").add(answer);
            return new JsonObject();
        });

        server.api("/api/common/uploadImg/v2.01", call -> {
            call.account();
            if (call.files.isEmpty()) {
                throw new ApiError("paramError", "请选择图片");
            }
            StringBuilder urls = new StringBuilder();
            for (byte[] image : call.files.values()) {
                String name = "u" + store.nextId() + ".jpg";
                store.uploads.put(name, image);
                urls.append(urls.length() == 0 ? "" : ",").append("/images/").append(name);
            }
            JsonObject data = new JsonObject();
            data.addProperty("fileurl", urls.toString());
            return data;
        });
    }

    private static JsonObject relation(Store store, String userId, String doctorId, String patientId) {
        for (JsonElement item : store.list("retinues")) {
            JsonObject relation = item.getAsJsonObject();
            if (str(relation, "userId").equals(userId) && str(relation, "doctorId").equals(doctorId) && str(relation, "patientId").equals(patientId)) {
                return relation;
            }
        }
        return null;
    }

    /** a row for a doctor and a patient who have no relation yet */
    private static JsonObject newRelation(JsonObject doctor, JsonObject card) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"doctorId", "doctorName", "hospitalId", "hospitalName", "sectionId", "sectionName"}) {
            row.addProperty(key, str(doctor, key));
        }
        row.addProperty("doctorLevel", str(doctor, "level"));
        row.addProperty("doctorImage", str(doctor, "image"));
        row.addProperty("patientId", str(card, "id"));
        row.addProperty("patientName", str(card, "name"));
        row.addProperty("clinicCardNum", str(card, "clinicCardNum"));
        row.addProperty("status", "1");
        row.addProperty("statusCn", STATUS.get("1"));
        return row;
    }

    private static JsonObject view(JsonObject relation) {
        JsonObject view = relation.deepCopy();
        view.addProperty("statusCn", STATUS.get(str(relation, "status")));
        return view;
    }

    private static JsonObject own(Store store, Call call) throws ApiError {
        return store.owned("retinues", "recId", call.param("recId"), call.account(), "随诊记录不存在");
    }
}
