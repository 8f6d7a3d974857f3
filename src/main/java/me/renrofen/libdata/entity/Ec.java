/*
 * Groups the integer and string codes the data layer shares, with one nested class per concept,
 * such as sync and record states, team and project roles and statuses, finance record types and
 * tomato timer values. Each nested class is a non-static inner class that holds only compile-time
 * constants, so callers read them as Ec.Group.Name without creating any instance. Several groups
 * give the same code both as an int and as a String, and each pair must be changed together.
 */
package me.renrofen.libdata.entity;

public class Ec {

    /**
     * A static field compiles in these non-static inner classes only because it is a compile-time
     * constant; before Java 16, a static field that is not a constant would be rejected here.
     */
    public class SoftCode {
        /**
         * Each _Str or _str constant is the decimal text of its int twin, for example "70" beside
         * 70, so the two values must stay equal.
         */
        public static final String Tomato_Str = "70";
        public static final int Tomato = 70;

        public static final String Finance_str = "10";
        public static final int Finance = 10;

    }

    /**
     * These four states run from 0 to 3, while RecordStatus has only 0 and 1. Both groups use 0
     * for Normal, but Deleted is 3 here and 1 there, so values from one group cannot be read with
     * the other.
     */
    public class SyncStatus {
        public static final int Normal = 0;
        public static final int Added = 1;
        public static final int Edited = 2;
        public static final int Deleted = 3;
    }

    public class RecordStatus {
        public static final int Normal = 0;
        public static final int Deleted = 1;
    }


    public class SyncResult {
        public static final int Success = 0;
        public static final int Failed = 1;
    }

    /**
     * The codes are not contiguous: Window is 1, Mac 11, Web 21, Android 31 and IOS 41, with 0
     * meaning all platforms, so a simple range check cannot validate them.
     */
    public class Platform {
        public static final int All = 0;
        public static final int Window = 1;
        public static final int Mac = 11;
        public static final int Android = 31;
        public static final int IOS = 41;
        public static final int Web = 21;
    }

    public class TeamId {

        /**
         * Both constants hold zero, once as text and once as a long; the teamId columns in the
         * database schema are text.
         */
        public static final String TeamIdNone_Str = "0";
        public static final long TeamIdNone = 0;

    }

    public class LoginStatus {

        public static final int Unknown = 0;
        public static final int LoginSucess = 1;
        public static final int RegisterDeviceSuccess = 2;
        public static final int BuildBaseDataSuccess = 3;
        public static final int InitDataSucess = 4;
        public static final int NotLogin = 5;
        public static final int Logout = 6;

    }

    /**
     * The numbers do not follow declaration order, since Email is 1 and Phone is 2.
     */
    public class RegisterMethod {
        public static final int Phone = 2;
        public static final int Email = 1;
        public static final int Weixin = 3;
        public static final int QQ = 4;
        public static final int Weibo = 5;
    }


    public class MessageReadStatus {

        public static final int UnRead = 0;
        public static final int Read = 1;
    }

    public class MessageType {

        public static final int All = 0;
        public static final int System = 1;

    }

    public class MessageReceiver {
        public static final int All = 0;
    }

    public class MessageAction {
        public static final int None = 0;
    }

    public class MessageOptionCode {
        public static final int None = 0;
    }

    /**
     * The values jump from 2 to 19, 21, 22 and 51, so comparing them with less-than or
     * greater-than does not follow the meanings listed. Running is marked deprecated but still
     * compiles wherever it is used.
     */
    public class TeamStatus {
        /**
         * 近期过期
         */
        public static final int NearExpire = 2;

        /**
         * 试用中
         */
        public static final int Trying = 1;

        /**
         * 无，自身默认
         */
        public static final int SelfDefault = 0;

        /**
         * 已弃用
         */
        @Deprecated
        public static final int Running = 19;

        /**
         * 已过期
         */
        public static final int Expired = 22;

        /**
         * 等待付款
         */
        public static final int PayWaiting = 21;

        /**
         * 已解散
         */
        public static final int Dismissed = 51;


    }


    public class TeamPrivacy {
        public static final int OpenAccess = 0;
        public static final int RestrictAccess = 1;
    }

    public class TeamMemberRole {

        public static final int Creator = 0;
        public static final int Admin = 1;
        public static final int Member = 2;
    }

    public class TeamMemberStatus {

        //在团队中
        public static final int Inside = 0;

        //已退出
        public static final int Quit = 1;

        //被移除
        public static final int Removed = 2;

        //申请中
        public static final int Applying = 3;

        //申请被拒绝
        public static final int ApplyRefused = 4;

        //被忽略
        public static final int Ignored = 5;
    }


    public class ProjectPrivacy {
        public static final int OpenAccess = 0;
        public static final int RestrictAccess = 1;
    }

    public class ProjectStatus {
        public static final int Running = 0;
        public static final int Archived = 1;
    }

    /**
     * This group uses the same numbers as TeamMemberRole: 0 for Creator, 1 for Admin and 2 for
     * Member.
     */
    public class ProjectMemberRole {
        public static final int Creator = 0;
        public static final int Admin = 1;
        public static final int Member = 2;
    }

    /**
     * Removed is 1 here but 2 in TeamMemberStatus, so team and project member statuses are not
     * interchangeable.
     */
    public class ProjectMemberStatus {
        public static final int Inside = 0;
        public static final int Removed = 1;
    }


    public class ProjectConfigKeys {
        public static final String FinanceKey_FinanceAudit = "Fi_Audit";
    }

    public class ProjectConfigValues {

        public static final int Finance_FinanceAudit_Need = 1;
        /**
         * configValue in the projectConfig table is a NOT NULL text column, and these _str forms
         * are the text that matches the int values above.
         */
        public static final String Finance_FinanceAudit_Need_str = "1";
        public static final int Finance_FinanceAudit_NoNeed = 0;
        public static final String Finance_FinanceAudit_NoNeed_str = "0";

    }

    public class ProjetDefaultUuid {
        public static final String Default_Uuid = "0";
    }

    public class IconTagCategory {
        public static final int Finance_Income = 1;
        public static final int Finance_Expend = 2;
    }

    public class Finance {
        public static final int MoneyFactor = 1000;
    }

    public class FinanceRecordType {
        public final static int Type_Budget = 0;    //预算
        public final static int Type_Income = 1;    //收入
        public final static int Type_Expense = 2;   //支出
    }

    public class FinanceStatus {
        public final static int Approved = 0;        //已审批
        public final static int Waiting = 1;        //待审核
        public final static int Refused = 2;        //被拒绝
    }

    public class FinanceCheckStatus {
        public final static int Status_Approved = 0;    //已审批
        public final static int Status_Waiting = 1;    //待审核
        public final static int Status_Rejected = 2;    //被拒绝
    }

    public class AttachmentMediaType {
        public final static int Type_Image = 0;
    }

    public class TomatoThingUuid {
        /**
         * Written as a parenthesized list of quoted ids, the form an SQL IN clause takes. It
         * includes '5', which has no named constant in this class, so it must be edited by hand
         * whenever the UID constants below change.
         */
        public static final String NotSyncIds = "('1','2','3','4','5','0')";
        public static final String UntitledThingUID = "0";
        public static final String Help1UID = "1";
        public static final String Help2UID = "2";
        public static final String Help3UID = "3";
        public static final String Help4UID = "4";
    }

    public class TomatoThingStatus {
        public static final int ThingStatus_Finished = 1;
        public static final int ThingStatus_UnFinished = 0;

    }

    /**
     * Zero carries three meanings in this group: not ended, no quality record, and running. The
     * field a value came from decides how to read it. Quality runs from 1 to 5 for A to E, and
     * tomato types run from 1 to 3.
     */
    public class TomatoCV {
        // 番茄多久后结束
        public static final int TomatoEndTime_NotEnd = 0;        // 番茄中
        // 番茄强度
        public static final int TomatoQuality_NoRecord = 0;      // 无记录
        public static final int TomatoQuality_A = 1;                // 专注度A
        public static final int TomatoQuality_B = 2;                // 专注度B
        public static final int TomatoQuality_C = 3;                // 专注度C
        public static final int TomatoQuality_D = 4;                // 专注度D
        public static final int TomatoQuality_E = 5;                // 专注度E

        // 番茄状态
        public static final int TomatoStatus_Running = 0;        // 正在进行
        public static final int TomatoStatus_Accomplished = 1;  // 已完成的
        public static final int TomatoStatus_Abort = 2;         // 半途而废的


        public static final int TomatoType_Work = 1;            // 工作番茄
        public static final int TomatoType_ShortRest = 2;       // 短休息
        public static final int TomatoType_LongRest = 3;        // 长休息
    }
}
