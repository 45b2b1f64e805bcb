/*
 * Turns numeric code strings into display labels by indexing fixed tables whose slot 0 is empty.
 * Each getter parses its argument, checks it against the table's bounds, and returns "" instead of
 * throwing when the input is invalid.
 */
package com.rendaro.hospitalandroid.helper;

public class DataHelper {

    // 性别
    public static final String[] SEX = {"", "男", "女"};

    // 职称
    public static final String[] DOCTOR_LEVEL = {"", "主任医师", "副主任医师", "主治医师", "医师"};

    // 随诊状态
    public static final String[] RETINUE_STATUS = {"", "未申请", "已申请", "已随诊", "医生较忙", "已停止随诊"};

    // 联系人关系
    public static final String[] RELATIONSHIP = {"", "父母", "子女", "其他家人", "朋友", "本人"};

    // 医院等级
    public static final String[] HOSPITAL_GRADE = {"", "三级甲等", "三级乙等", "三级丙等",
            "二级甲等", "二级乙等", "二级丙等", "一级甲等", "一级乙等", "一级丙等"};

    /**
     * 根据id获取性别
     *
     * @param sex
     * @return
     */
    public static String getSexCn(String sex) {
        String sexCn = "";
        try {
            // Integer.valueOf throws NumberFormatException for null as well as for non-numeric
            // text, so both reach the empty catch and return "".
            int sexInt = Integer.valueOf(sex);
            // Example: "2" returns SEX[2], while "3" (SEX has three entries) and "-1" fail the
            // bounds check and return "". The code "0" also returns "" from slot 0.
            if (sexInt < SEX.length && sexInt >= 0) {
                sexCn = SEX[sexInt];
            }
        } catch (NumberFormatException e) {
        }
        return sexCn;
    }

    /**
     * 根据id获取职称
     *
     * @param doctorLevel
     * @return
     */
    public static String getDoctorLevelCn(String doctorLevel) {
        String levelCn = "";
        try {
            int levelInt = Integer.valueOf(doctorLevel);
            if (levelInt < DOCTOR_LEVEL.length && levelInt >= 0) {
                levelCn = DOCTOR_LEVEL[levelInt];
            }
        } catch (NumberFormatException e) {
        }
        return levelCn;
    }

    /**
     * 根据id获取联系人关系
     * @param relationship
     * @return
     */
    public static String getRelationshipCn(String relationship) {
        String relation = "";
        try {
            int relationshipInt = Integer.valueOf(relationship);
            if (relationshipInt < RELATIONSHIP.length && relationshipInt >= 0) {
                relation = RELATIONSHIP[relationshipInt];
            }
        } catch (NumberFormatException e) {
        }
        return relation;
    }

    /**
     * 根据id获取医院等级
     * @param grade
     * @return
     */
    public static String getGradeCn(String grade) {
        String gradeCn = "";
        try {
            int gradeInt = Integer.valueOf(grade);
            // HOSPITAL_GRADE has ten entries, so codes 1 to 9 give labels and 10 or more return
            // "".
            if (gradeInt < HOSPITAL_GRADE.length && gradeInt >= 0) {
                gradeCn = HOSPITAL_GRADE[gradeInt];
            }
        } catch (NumberFormatException e) {
        }
        return gradeCn;
    }
}
