/*
 * Groups the app's coded constants as nested enums, each mapping a constant to the string or int
 * it carries on the wire. The codes are explicit, not ordinals: PayType skips from 1 to 4 and 6,
 * and ArticleModelType starts at 1, so only getValue gives the right code. Neither enum offers a
 * reverse lookup; turning a code back into a constant means scanning values().
 */
package com.zhy.qianyan.shorthand.constant;

public class QYEnum {

    public enum QYSystemPushType {
        QY_COMMENT_PUSH("qy_comment_push"),
        QY_GUARD_PUSH("qy_guard_push"),
        QY_VIP_MSG("qy_vip_msg"),
        QY_TOPICPK_MSG("qy_topicPK_msg");
        private String value;

        QYSystemPushType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Repeats the push types' strings and adds QY_SUB_LVLUP, so the same string can map to a
     * constant in either enum.
     */
    public enum QYSystemMessageType {
        QY_SUB_LVLUP("qy_sub_lvlup"),
        QY_COMMENT_PUSH("qy_comment_push"),
        QY_GUARD_PUSH("qy_guard_push"),
        QY_VIP_MSG("qy_vip_msg"),
        QY_TOPICPK_MSG("qy_topicPK_msg");
        private String value;

        QYSystemMessageType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum PayType {
        WECHAT_PAY(0),
        ALIPAY(1),
        QQ_PAY(4),
        HUAWEI_PAY(6);
        private int value;

        PayType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ShareType {
        SCRAP(0, "scrap"),
        INVITE_OUTSIDE(1, "invite_outside"),
        SAVE_SCRAP_DIALOG(2, "save_scrap_dialog"),
        SCRAP_BOOK(3, "scrap_book"),
        GUARD_TRANSMIT(4, "guard_transmit"),
        ARTICLE(5, "article"),
        TOPIC_PK(6, "topic_pk");

        private int value;
        /**
         * getName returns this lowercase string, e.g. "scrap", while the built-in name() still
         * returns the constant's name, e.g. "SCRAP".
         */
        private String name;

        ShareType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Same codes as GiftRedPacketStatus, 0 to 3, but a separate type, so values of the two enums
     * cannot be compared directly.
     */
    public enum VipRedPacketStatus {
        CAN_OPEN(0),
        GET_FINISH(1),
        TIME_OUT(2),
        IS_OPEN(3);

        private int value;

        VipRedPacketStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum GiftRedPacketStatus {
        CAN_OPEN(0),
        GET_FINISH(1),
        TIME_OUT(2),
        IS_OPEN(3);

        private int value;

        GiftRedPacketStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    public enum ChooseGiftType {
        CHAT(0),
        SCRAP(1),
        USER_DIALOG(2),
        ARTICLE(3);

        private int value;

        ChooseGiftType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ArticleModelType {
        COVER(1),
        FLYLEAF(2),
        TOP_IMAGE_NINE_LINE(3),
        TOP_IMAGE_FIVE_LINE(4),
        BOTTOM_IMAGE_FOUR_LINE(5),
        LEFT_IMAGE_TWO_LINE(6),
        BOTTOM_IMAGE_EIGHT_LINE(7),
        TOP_IMAGE_ELEVEN_LINE(8),
        BOTTOM_IMAGE_SIXTEEN_LINE(9),
        FULL_WORD(10);
        private int value;

        ArticleModelType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
