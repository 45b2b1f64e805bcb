/*
 * The backend replacement's patient endpoints (see HospitalServer): the account's patients (就诊人)
 * with their card numbers at each hospital, the hospitals' own records that a card number is looked
 * up in or created in, and the hospital list.
 */
package hospitalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hospitalserver.HospitalServer.ApiError;
import hospitalserver.HospitalServer.Call;

import static hospitalserver.Store.str;

class PatientEndpoints {

    /** the most patients one account may have */
    static final int MAX_PATIENTS = 5;

    static void register(HospitalServer server) {
        Store store = server.store;

        server.api("/api/hospital/getHospitalList/v2.01", call -> Store.page(store.list("hospitals"), call.page(), call.pageSize()));

        server.api("/api/multicard/getCardList/v2.01", call -> {
            String hospitalId = call.param("hospitalId");
            JsonArray list = new JsonArray();
            for (JsonElement item : AccountEndpoints.patients(store, call.account())) {
                JsonObject card = card(item.getAsJsonObject(), hospitalId);
                if (hospitalId.isEmpty() || !str(card, "clinicCardNum").isEmpty()) {
                    list.add(card);
                }
            }
            JsonObject data = Store.page(list, call.page(), call.pageSize());
            data.addProperty("noticeText", "每个账号最多可添加" + MAX_PATIENTS + "位就诊人");
            data.addProperty("addFlag", AccountEndpoints.patients(store, call.account()).size() < MAX_PATIENTS);
            return data;
        });

        server.api("/api/multicard/getRegnoCardList/v2.01", call -> {
            String hospitalId = Endpoints.hospital(store, call.required("hospitalId", "请选择医院")).get("hospitalId").getAsString();
            JsonArray patients = AccountEndpoints.patients(store, call.account());
            JsonArray list = new JsonArray();
            for (JsonElement item : patients) {
                JsonObject card = card(item.getAsJsonObject(), hospitalId);
                if (!str(card, "clinicCardNum").isEmpty()) {
                    list.add(card);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("addFlag", String.valueOf(patients.size() < MAX_PATIENTS));
            data.addProperty("getNoRegnoCardListFlag", String.valueOf(list.size() < patients.size()));
            return data;
        });

        server.api("/api/multicard/getNoRegnoCardList/v2.01", call -> {
            String hospitalId = call.required("hospitalId", "请选择医院");
            JsonArray list = new JsonArray();
            for (JsonElement item : AccountEndpoints.patients(store, call.account())) {
                if (str(card(item.getAsJsonObject(), hospitalId), "clinicCardNum").isEmpty()) {
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        server.api("/api/multicard/detail/v2.01", call -> patient(store, call));

        server.api("/api/multicard/getCard/v2.01", call -> {
            call.account();
            JsonObject hospital = Endpoints.hospital(store, call.required("hospitalId", "请选择医院"));
            String name = call.param("name");
            String idCardNum = call.param("idCardNum");
            JsonObject data = new JsonObject();
            for (JsonElement item : store.list("hospitalRecords")) {
                JsonObject record = item.getAsJsonObject();
                if (str(record, "hospitalId").equals(str(hospital, "hospitalId")) && str(record, "name").equals(name)
                        && str(record, "idCardNum").equalsIgnoreCase(idCardNum)) {
                    data.addProperty("cardNo", str(record, "cardNo"));
                    return data;
                }
            }
            data.addProperty("cardNo", "");
            data.addProperty("notFindCardText", "未在" + str(hospital, "hospitalName") + "找到" + name + "的病历号，请输入已有病历号或创建新病历号");
            return data;
        });

        server.api("/api/multicard/createCard/v2.01", call -> {
            call.account();
            JsonObject hospital = Endpoints.hospital(store, call.required("hospitalId", "请选择医院"));
            JsonObject record = new JsonObject();
            record.addProperty("hospitalId", str(hospital, "hospitalId"));
            record.addProperty("name", call.required("name", "请填写姓名"));
            record.addProperty("idCardNum", call.required("idCardNum", "请填写身份证号码"));
            record.addProperty("cardNo", "H" + str(hospital, "hospitalId") + store.nextId());
            store.list("hospitalRecords").add(record);
            JsonObject data = new JsonObject();
            data.addProperty("cardNo", str(record, "cardNo"));
            return data;
        });

        server.api("/api/multicard/saveCard/v2.01", call -> {
            JsonObject account = call.account();
            String idCardNum = call.required("idCardNum", "请填写身份证号码");
            JsonObject patient = null;
            for (JsonElement item : AccountEndpoints.patients(store, account)) {
                if (str(item.getAsJsonObject(), "idCardNum").equalsIgnoreCase(idCardNum)) {
                    patient = item.getAsJsonObject();
                }
            }
            JsonArray cards = new JsonArray();
            for (String entry : call.required("bidCardList", "请填写病历号").split(";")) {
                String[] parts = entry.split(",", 2);
                if (parts.length < 2 || parts[1].trim().isEmpty()) {
                    throw new ApiError("paramError", "请填写病历号");
                }
                JsonObject card = new JsonObject();
                card.addProperty("hospitalId", parts[0].trim());
                card.addProperty("hospitalName", str(Endpoints.hospital(store, parts[0].trim()), "hospitalName"));
                card.addProperty("clinicCardNum", parts[1].trim());
                cards.add(card);
            }
            if (patient == null) {
                if (AccountEndpoints.patients(store, account).size() >= MAX_PATIENTS) {
                    throw new ApiError("patientLimit", "您已经达到就诊人数上限");
                }
                patient = new JsonObject();
                patient.addProperty("id", store.nextId());
                patient.addProperty("userId", str(account, "userId"));
                patient.addProperty("name", call.required("name", "请填写姓名"));
                patient.addProperty("idCardNum", idCardNum);
                patient.addProperty("sex", AccountEndpoints.sexOf(idCardNum));
                patient.add("bidCardList", new JsonArray());
                store.list("clinicCards").add(patient);
            }
            patient.addProperty("mobile", call.required("mobile", "请填写手机号"));
            patient.addProperty("relationship", call.param("relationship"));
            JsonArray bound = patient.getAsJsonArray("bidCardList");
            for (JsonElement card : cards) {
                String hospitalId = str(card.getAsJsonObject(), "hospitalId");
                for (int i = bound.size() - 1; i >= 0; i--) {
                    if (str(bound.get(i).getAsJsonObject(), "hospitalId").equals(hospitalId)) {
                        bound.remove(i);
                    }
                }
                bound.add(card);
            }
            return new JsonObject();
        });

        server.api("/api/multicard/delCard/v2.01", call -> {
            JsonObject patient = patient(store, call);
            store.list("clinicCards").remove(patient);
            JsonObject data = new JsonObject();
            data.addProperty("noticeText", "已删除就诊人" + str(patient, "name"));
            return data;
        });

        server.api("/api/multicard/delCardBindInfo/v2.01", call -> {
            String hospitalId = call.param("hospitalId");
            String cardNum = call.param("clinicCardNum");
            for (JsonElement item : AccountEndpoints.patients(store, call.account())) {
                JsonArray bound = item.getAsJsonObject().getAsJsonArray("bidCardList");
                for (int i = 0; i < bound.size(); i++) {
                    JsonObject card = bound.get(i).getAsJsonObject();
                    if (str(card, "hospitalId").equals(hospitalId) && str(card, "clinicCardNum").equals(cardNum)) {
                        bound.remove(i);
                        return new JsonObject();
                    }
                }
            }
            throw new ApiError("notFound", "没有找到该病历号");
        });
    }

    /** the account's patient named by the id param */
    static JsonObject patient(Store store, Call call) throws ApiError {
        String id = call.param("id");
        for (JsonElement item : AccountEndpoints.patients(store, call.account())) {
            if (str(item.getAsJsonObject(), "id").equals(id)) {
                return item.getAsJsonObject();
            }
        }
        throw new ApiError("notFound", "就诊人不存在");
    }

    /** the patient as a list row: with the card number at the hospital (or the first card) and the count of cards */
    static JsonObject card(JsonObject patient, String hospitalId) {
        JsonObject card = patient.deepCopy();
        JsonArray bound = patient.getAsJsonArray("bidCardList");
        card.addProperty("bidNum", String.valueOf(bound.size()));
        card.addProperty("clinicCardNum", "");
        for (JsonElement item : bound) {
            JsonObject b = item.getAsJsonObject();
            if (hospitalId.isEmpty() || str(b, "hospitalId").equals(hospitalId)) {
                card.addProperty("hospitalId", str(b, "hospitalId"));
                card.addProperty("hospitalName", str(b, "hospitalName"));
                card.addProperty("clinicCardNum", str(b, "clinicCardNum"));
                break;
            }
        }
        return card;
    }
}
