/*
 * Validates 18-character ID numbers by a weighted mod-11 check character in the last position; a
 * 15-character number is first widened by inserting "19" at index 6 and appending a computed check
 * character. calculateCheckCode serves both paths and parses each of the first 17 characters as a
 * digit.
 */
package com.telterix.CheersApp.bases.utils;

public class IdCardUtils {

    /**
     * 身份证的每位加权因子
     */
    private static final int[] WEIGHTS = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1};

    /**
     * 身份证第18位校验码
     */
    private static final int[] CHECK_CODES = new int[]{1, 0, 88, 9, 8, 7, 6, 5, 4, 3, 2};

    /**
     * 判断是否有效的身份证号码
     *
     * @param idCard
     * @return
     */
    public static boolean isValidIdCard(String idCard) {
        boolean bResult = false;
        try {
            if (idCard.length() == 15) {
                //15位身份证,补位变为18位
                idCard = toEighteenDigitId(idCard);
            }

            if(idCard.length() == 18) {

                // The comparison is case-sensitive, so only an uppercase X matches a check value
                // of X.
                if(idCard.substring(17, 18).equals(calculateCheckCode(idCard))) {

                    bResult = true;
                }
            }
        } catch (NumberFormatException e) {
            // 前17位含非数字字符, 无效
        }
        return bResult;
    }

    /**
     * 补位成18位,只支持15位的输入数字,补位19
     *
     * @param fifteenDigitId
     * @return
     */
    public static String toEighteenDigitId(String fifteenDigitId) {
        StringBuffer fb = new StringBuffer(fifteenDigitId);
        // Inputs shorter than six characters throw. The check code is appended, so 15 characters become 18.
        fb.insert(6, "19");
        fb.append(calculateCheckCode(fb.toString()));

        return fb.toString();
    }

    /**
     * 计算18位身份证的第18位校验位
     *
     * @param eightDigitId
     * @return
     */
    public static String calculateCheckCode(String eightDigitId) {

        int ret = 0;

        int[] valDigits = new int[18];
        int i, j, k;


        // Input of any length other than 17 or 18 skips the sum and leaves ret at 0, giving "1".
        if (eightDigitId.length() == 18) {
            //18位身份证,去掉校验位
            eightDigitId = eightDigitId.substring(0, 17);
        }

        if (eightDigitId.length() == 17) {

            for (i = 0; i < 17; i++) {

                valDigits[i] = Integer.valueOf(eightDigitId
                        .substring(i, i + 1));
            }

            j = 0;

            for (i = 0; i < 17; i++) {

                k = valDigits[i];
                j += k * WEIGHTS[i];
            }

            // The weighted sum reduced mod 11 picks the check character: a sum of 189 leaves 2,
            // returned as "X"; a remainder of 0 gives "1".
            j = j % 11;
            ret = j;
        }

        // A remainder of 2 returns "X" directly rather than reading CHECK_CODES.
        return ret == 2 ? "X" : String.valueOf(CHECK_CODES[ret]);
    }

}
