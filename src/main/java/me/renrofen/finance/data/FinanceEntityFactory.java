/*
 * Builds new finance records, attachments, checks and tags with default states marking each as
 * newly added and in normal record status. The team-scoped builders also fill in a uuid from the
 * matching Ep generator, the team, and the current user from AccountPrefs, while the draft
 * builders leave uuid, team and creator unset for the caller. No method saves anything; each
 * returns a fresh object.
 */
package me.renrofen.finance.data;

import android.content.Context;

import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Ep;
import me.renrofen.libdata.entity.finance.EtFinance;
import me.renrofen.libdata.entity.finance.EtFinanceAttachment;
import me.renrofen.libdata.entity.finance.EtFinanceCheck;
import me.renrofen.libdata.entity.finance.EtFinanceTag;
import me.renrofen.libdata.prefs.AccountPrefs;

public class FinanceEntityFactory {
    /**
     * The occur time is the moment of creation and the status starts as waiting; no record type is
     * set here, unlike the draft.
     */
    public static EtFinance createFinance(Context context, String teamId) {
        EtFinance finance = new EtFinance();
        finance.setUuid(Ep.Finance.getUuid(context, teamId));
        finance.setTeamId(teamId);
        finance.setCreatorId(AccountPrefs.getUserId(context));
        finance.setOccurTime(System.currentTimeMillis());
        finance.setStatus(Ec.FinanceStatus.Waiting);
        finance.setSyncStatus(Ec.SyncStatus.Added);
        finance.setRecordStatus(Ec.RecordStatus.Normal);
        return finance;
    }

    public static EtFinanceAttachment createFinanceAttachment(Context context, String teamId) {
        EtFinanceAttachment attachment = new EtFinanceAttachment();
        attachment.setUuid(Ep.FinanceAttachment.getUuid(context, teamId));
        attachment.setTeamId(teamId);
        attachment.setCreatorId(AccountPrefs.getUserId(context));
        attachment.setMediaType(Ec.AttachmentMediaType.Type_Image);
        attachment.setSyncStatus(Ec.SyncStatus.Added);
        attachment.setRecordStatus(Ec.RecordStatus.Normal);
        return attachment;
    }

    /**
     * Leaves uuid, team and creator empty and defaults the record type to expense.
     */
    public static EtFinance createDraftFinance() {
        EtFinance finance = new EtFinance();
        finance.setOccurTime(System.currentTimeMillis());
        finance.setSyncStatus(Ec.SyncStatus.Added);
        finance.setRecordType(Ec.FinanceRecordType.Type_Expense);
        finance.setRecordStatus(Ec.RecordStatus.Normal);
        return finance;
    }

    /**
     * The check starts approved when the checker is the current user and waiting otherwise: with
     * user u1, checker u1 gives approved and checker u2 gives waiting. The stored user id must not
     * be null, as equals is called on it.
     */
    public static EtFinanceCheck createFinanceCheck(Context context, String teamId, String projectId, String financeId, String checkerId) {
        EtFinanceCheck financeCheck = new EtFinanceCheck();
        financeCheck.setUuid(Ep.FinanceCheck.getUuid(context, teamId, financeId, checkerId));
        financeCheck.setTeamId(teamId);
        financeCheck.setProjectUuid(projectId);
        financeCheck.setFinanceUuid(financeId);
        financeCheck.setCreatorId(AccountPrefs.getUserId(context));
        financeCheck.setCheckerId(checkerId);
        financeCheck.setStatus(AccountPrefs.getUserId(context).equals(checkerId)
                ? Ec.FinanceCheckStatus.Status_Approved : Ec.FinanceCheckStatus.Status_Waiting);
        financeCheck.setSyncStatus(Ec.SyncStatus.Added);
        financeCheck.setRecordStatus(Ec.RecordStatus.Normal);
        return financeCheck;
    }

    public static EtFinanceAttachment createDraftAttachment() {
        EtFinanceAttachment attachment = new EtFinanceAttachment();
        attachment.setMediaType(Ec.AttachmentMediaType.Type_Image);
        attachment.setSyncStatus(Ec.SyncStatus.Added);
        attachment.setRecordStatus(Ec.RecordStatus.Normal);
        return attachment;
    }

    /**
     * The uuid is built from the team, current user, finance and tag ids; unlike the other
     * team-scoped builders, no creator id is set.
     */
    public static EtFinanceTag createFinanceTag(Context context, String teamId, String projectId, String financeId, String tagId) {
        EtFinanceTag etFinanceTag = new EtFinanceTag();
        etFinanceTag.setUuid(Ep.FinanceTag.getUuid(teamId, AccountPrefs.getUserId(context), financeId, tagId));
        etFinanceTag.setTeamId(teamId);
        etFinanceTag.setProjectUuid(projectId);
        etFinanceTag.setFinanceUuid(financeId);
        etFinanceTag.setIconTagUuid(tagId);
        etFinanceTag.setSyncStatus(Ec.SyncStatus.Added);
        etFinanceTag.setRecordStatus(Ec.RecordStatus.Normal);
        return etFinanceTag;
    }
}
