/*
 * Builds the message list from a mixed list of items. Each item is either a team membership change
 * (EtTeamUser) or a finance check (EtFinanceCheck), with one row layout per kind. getItemViewType
 * picks the kind by the item's class, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder hands the item to bindTeamUser or bindFinanceCheck. Both bind methods resolve
 * ids against the shared user, team and finance lists through Eu.findEntity and show the current
 * user as a "you" string. Both also fade the row when a read record is at least as new as the
 * item. Taps pass the item itself to the ItemActionListener.
 */
package me.renrofen.finance.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.extra.EtMesgReadRecord;
import me.renrofen.libdata.entity.finance.EtFinance;
import me.renrofen.libdata.entity.finance.EtFinanceCheck;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libwidget.image.CircularAvatar;
import me.renrofen.libwidget.image.TeamLogo;

/**
 * 消息
 */
public class MesgAdapter extends RecyclerView.Adapter<MesgAdapter.MesgViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder. The two values only need to differ.
     */
    private int viewTypeTeam = 1;
    private int viewTypeFinance = 2;

    /**
     * Each item must be an EtTeamUser or an EtFinanceCheck. Anything else gets the finance view
     * type and is then cast to EtFinanceCheck in onBindViewHolder, which throws
     * ClassCastException.
     */
    private final List<Object> items;
    private List<EtUser> users;
    private List<EtTeam> teams;
    private List<EtFinance> finances;
    /**
     * Compared with user ids so a name can be replaced by the "you" string. bindTeamUser calls
     * equals on it, so it must not be null.
     */
    private String currentUserId;
    /**
     * Matched by id to a team-user's id or to a check's uuid. A record's updatedAt marks how far
     * the user has read that item.
     */
    private List<EtMesgReadRecord> readRecords;
    private ItemActionListener itemListener;

    private Context context;

    /**
     * Shared by both row types. The listener receives the clicked view's id, -1 as the position,
     * and the raw item (EtTeamUser or EtFinanceCheck) taken from the row's tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemAction(v.getId(), -1, v.getTag());
            }
        }
    };

    public MesgAdapter(Context context,
                       String currentUserId,
                       List<Object> items,
                       List<EtUser> users,
                       List<EtTeam> teams,
                       List<EtFinance> finances,
                       List<EtMesgReadRecord> readRecords,
                       ItemActionListener itemListener) {
        this.context = context;
        this.items = items;
        this.currentUserId = currentUserId;
        this.users = users;
        this.teams = teams;
        this.finances = finances;
        this.readRecords = readRecords;
        this.itemListener = itemListener;
    }

    @Override
    public MesgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than viewTypeTeam falls through to the finance-check layout.
        if (viewType == viewTypeTeam) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rsv_mesg_team, parent, false);
            return new TeamMesgViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rsv_mesg_finance, parent, false);
            return new FinanceCheckViewHolder(v);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only EtTeamUser is tested, so every other item, null included, is treated as a finance
        // check.
        if (items.get(position) instanceof EtTeamUser){
            // 团队用户
            return viewTypeTeam;
        } else{
            // 默认财务核查
            return viewTypeFinance;
        }
    }

    @Override
    public void onBindViewHolder(MesgViewHolder holder, int position) {
        Object item = items.get(position);
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickListener);

        // Recomputes the view type from the item, so the casts match the holder created for that
        // type.
        if (getItemViewType(position) == viewTypeTeam) {
            // 团队用户
            bindTeamUser((TeamMesgViewHolder) holder, (EtTeamUser) item);
        } else{
            // 财务核查
            bindFinanceCheck((FinanceCheckViewHolder) holder, (EtFinanceCheck) item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 绑定团队用户数据
     */
    private void bindTeamUser(TeamMesgViewHolder holder, EtTeamUser teamUser) {
        int status = teamUser.getStatus();
        String id = teamUser.getId();
        String userId = teamUser.getUserId();
        String teamId = teamUser.getTeamId();
        long updateAt = teamUser.getUpdatedAt();

        EtTeam team = Eu.findEntity(teams, "id", teamId);
        EtUser user = Eu.findEntity(users, "id", userId);
        // The defaults are empty strings, so a missing user or team still clears the text and
        // images a recycled row last showed.
        String userAvatar = "";
        String userName = "";
        String teamAvatar = "";
        String teamName = "";

        if (user != null){
            userAvatar = user.getAvatar();
        }

        // The current user is shown as "you" even when no matching user record exists. Another
        // user with no record gets an empty name.
        if (currentUserId.equals(userId)){
            userName = context.getString(R.string.txt_mesg_you);
        } else if (user != null){
            userName = user.getNick();
        }

        if (team != null){
            teamName = team.getName();
            teamAvatar = team.getAvatar();
        }

        // 3: 申请, 0: 已加入, 1: 已退出
        if (status == Ec.TeamMemberStatus.Applying){
            holder.actionView.setText(context.getString(R.string.txt_mesg_team_apply));
        } else if (status == Ec.TeamMemberStatus.Inside){
            holder.actionView.setText(context.getString(R.string.txt_mesg_team_joined));
        } else if (status == Ec.TeamMemberStatus.Quit){
            holder.actionView.setText(context.getString(R.string.txt_mesg_team_quit));
        }

        holder.userAvatarView.setImageUrl(userAvatar).display();
        holder.userNameView.setText(userName);
        // The team logo receives the team name along with the avatar URL. The same name is also
        // shown in the text beside it.
        holder.teamLogoView.setText(teamName).setImageUrl(teamAvatar).display();
        holder.teamNameView.setText(teamName);

        EtMesgReadRecord readRecord = Eu.findEntity(readRecords, "id", id);
        // A row counts as read only when a read record exists and its updatedAt is not older than
        // the membership's. For example, a record read at 100 against an update at 120 gives
        // unread, while 120 against 120 gives read.
        boolean read = readRecord == null || readRecord.getUpdatedAt() < updateAt ? false : true;

        // Read rows fade the whole item view to 70% opacity. Unread rows reset it to full, so a
        // recycled row does not stay faded.
        if (read) {
            holder.itemView.setAlpha(0.7f);
        } else {
            holder.itemView.setAlpha(1.0f);
        }
    }

    /**
     * 绑定财务核查数据
     */
    private void bindFinanceCheck(FinanceCheckViewHolder holder, EtFinanceCheck check) {
        String id = check.getUuid();
        String creatorId = check.getCreatorId();
        String checkerId = check.getCheckerId();

        EtFinance financeRecord = Eu.findEntity(finances, "uuid", check.getFinanceUuid());
        EtUser creator = Eu.findEntity(users, "id", creatorId);
        EtUser checker = Eu.findEntity(users, "id", checkerId);
        int status = check.getStatus();

        // Defaults to expense, so a check whose finance record is missing gets the expense label
        // and color with an empty amount.
        int recordType = Ec.FinanceRecordType.Type_Expense;
        String moneyStr = "";
        String creatorAvatar = "";
        String creatorName = "";
        String checkerAvatar = "";
        String checkerName = "";

        if (creator != null) {
            creatorAvatar = creator.getAvatar();
            // Unlike team rows, a name is filled only when the user record is found. A current
            // user with no matching record shows an empty name here, not "you".
            creatorName = creatorId.equals(currentUserId) ? context.getString(R.string.txt_mesg_you) : creator.getNick();
        }

        if (checker != null) {
            checkerAvatar = checker.getAvatar();
            checkerName = checkerId.equals(currentUserId) ? context.getString(R.string.txt_mesg_you) : checker.getNick();
        }

        if (financeRecord != null) {
            // Uses the same scaling as the finance list: the stored integer amount divided by
            // Ec.Finance.MoneyFactor, shown with two decimals.
            moneyStr = String.format("%.2f", financeRecord.getMoney() / (double) Ec.Finance.MoneyFactor);
            recordType = financeRecord.getRecordType();
        }

        holder.creatorAvatarView.setImageUrl(creatorAvatar).display();
        holder.creatorNameView.setText(creatorName);
        holder.checkerAvatarView.setImageUrl(checkerAvatar).display();
        holder.checkerNameView.setText(checkerName);

        String recordTypeName;

        // The record type chooses both the word inserted into the action text and the action
        // text's color.
        if (recordType == Ec.FinanceRecordType.Type_Expense) {
            // 支出
            recordTypeName = context.getString(R.string.txt_mesg_finance_record_type_expense);
            holder.actionView.setTextColor(ContextCompat.getColor(context, R.color.finance_expense));
        } else {
            // 默认收入
            recordTypeName = context.getString(R.string.txt_mesg_finance_record_type_income);
            holder.actionView.setTextColor(ContextCompat.getColor(context, R.color.finance_income));
        }

        String actionContent;
        String resultContent;

        // Waiting checks use the "wait check" action text. Approved checks and all other statuses
        // share the plain action text, and any status other than waiting or approved is shown as
        // refused.
        if (status == Ec.FinanceCheckStatus.Status_Waiting) {
            // 等待核查
            actionContent = context.getString(R.string.txt_mesg_finance_record_wait_check, recordTypeName, moneyStr);
            resultContent = context.getString(R.string.txt_mesg_finance_record_check);
            holder.resultView.setTextColor(ContextCompat.getColor(context, R.color.finance_check_waiting));
        } else if (status == Ec.FinanceCheckStatus.Status_Approved) {
            // 核查通过
            actionContent = context.getString(R.string.txt_mesg_finance_record, recordTypeName, moneyStr);
            resultContent = context.getString(R.string.txt_mesg_finance_record_check_approved);
            holder.resultView.setTextColor(ContextCompat.getColor(context, R.color.finance_check_approved));
        } else {
            // 核查拒绝
            actionContent = context.getString(R.string.txt_mesg_finance_record, recordTypeName, moneyStr);
            resultContent = context.getString(R.string.txt_mesg_finance_record_check_refused);
            holder.resultView.setTextColor(ContextCompat.getColor(context, R.color.finance_check_rejected));
        }

        holder.actionView.setText(actionContent);
        holder.resultView.setText(resultContent);

        EtMesgReadRecord readRecord = Eu.findEntity(readRecords, "id", id);
        // Same read rule as team rows, keyed by the check's uuid and compared with the check's own
        // updatedAt.
        boolean read = readRecord == null || readRecord.getUpdatedAt() < check.getUpdatedAt() ? false : true;

        // Unlike team rows, only the four text views are faded, and the avatars keep full opacity.
        if (read) {
            holder.creatorNameView.setAlpha(0.7f);
            holder.checkerNameView.setAlpha(0.7f);
            holder.actionView.setAlpha(0.7f);
            holder.resultView.setAlpha(0.7f);
        } else {
            holder.creatorNameView.setAlpha(1.0f);
            holder.checkerNameView.setAlpha(1.0f);
            holder.actionView.setAlpha(1.0f);
            holder.resultView.setAlpha(1.0f);
        }
    }

    /**
     * Base holder that lets both row kinds share one adapter type parameter. The subclasses add
     * their own child views.
     */
    public class MesgViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;

        public MesgViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

    }

    public class TeamMesgViewHolder extends MesgViewHolder {

        public final CircularAvatar userAvatarView;
        public final TextView userNameView;
        public final TextView actionView;
        public final TeamLogo teamLogoView;
        public final TextView teamNameView;

        public TeamMesgViewHolder(View itemView) {
            super(itemView);
            userAvatarView = (CircularAvatar) itemView.findViewById(R.id.iv_user_avatar);
            userNameView = (TextView) itemView.findViewById(R.id.tv_user_name);
            actionView = (TextView) itemView.findViewById(R.id.tv_mesg_middle);
            teamLogoView = (TeamLogo) itemView.findViewById(R.id.team_logo);
            teamNameView = (TextView) itemView.findViewById(R.id.tv_team_name);
        }

    }

    /**
     * Avatar 1 and name 1 show the creator, and avatar 2 and name 2 show the checker.
     */
    public class FinanceCheckViewHolder extends MesgViewHolder {

        public final CircularAvatar creatorAvatarView;
        public final TextView creatorNameView;
        public final TextView actionView;
        public final CircularAvatar checkerAvatarView;
        public final TextView checkerNameView;
        public final TextView resultView;

        public FinanceCheckViewHolder(View itemView) {
            super(itemView);
            creatorAvatarView = (CircularAvatar) itemView.findViewById(R.id.iv_user_avatar1);
            creatorNameView = (TextView) itemView.findViewById(R.id.tv_user_name1);
            actionView = (TextView) itemView.findViewById(R.id.tv_mesg_middle);
            checkerAvatarView = (CircularAvatar) itemView.findViewById(R.id.iv_user_avatar2);
            checkerNameView = (TextView) itemView.findViewById(R.id.tv_user_name2);
            resultView = (TextView) itemView.findViewById(R.id.tv_mesg_end);
        }
    }

}
