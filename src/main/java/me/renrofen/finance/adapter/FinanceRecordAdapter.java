/*
 * Binds financial records to RecyclerView rows, showing the signed amount, its tag, an attachment
 * marker, a note, the time and the creator. The entities arrive as separate lists held by
 * reference. Each row starts from one EtFinance and looks up its tag, icon tag, attachment and
 * creator in the other lists through Eu.findEntity, matching by uuid or id. Each optional part is
 * shown or hidden on every bind, so a recycled row does not keep what the previous record showed.
 * A tap on a row passes its EtFinance to the ItemActionListener.
 */
package me.renrofen.finance.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.finance.EtFinance;
import me.renrofen.libdata.entity.finance.EtFinanceAttachment;
import me.renrofen.libdata.entity.finance.EtFinanceTag;
import me.renrofen.libdata.entity.tag.EtIconTag;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libutil.DateUtils;
import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.image.CircularAvatar;
import me.renrofen.libwidget.image.TagImageView;

/**
 * 财务记录
 */
public class FinanceRecordAdapter extends RecyclerView.Adapter<FinanceRecordAdapter.FinanceRecordViewHolder> {

    private final List<EtFinance> finances;
    private final List<EtUser> users;
    private final List<EtFinanceTag> tags;
    private final List<EtIconTag> iconTags;
    private final List<EtFinanceAttachment> attachments;
    private ItemActionListener itemListener;

    /**
     * Resolves the sign strings, colors, dimensions and icon drawables used while binding.
     */
    private Context context;

    /**
     * Shared by all rows. It reports the clicked view's id, -1 in place of a position, and the
     * EtFinance stored as the row's tag. While itemListener is null, clicks are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemAction(v.getId(), -1, v.getTag());
            }
        }
    };

    public FinanceRecordAdapter(Context context,
                                List<EtFinance> finances,
                                List<EtUser> users,
                                List<EtFinanceTag> tags,
                                List<EtIconTag> iconTags,
                                List<EtFinanceAttachment> attachments,
                                ItemActionListener itemListener) {
        this.context = context;
        this.finances = finances;
        this.users = users;
        this.tags = tags;
        this.iconTags = iconTags;
        this.attachments = attachments;
        this.itemListener = itemListener;
    }

    @Override
    public FinanceRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rsv_finance_record, parent, false);
        return new FinanceRecordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FinanceRecordViewHolder holder, int position) {
        EtFinance finance = finances.get(position);
        holder.itemView.setTag(finance);
        holder.itemView.setOnClickListener(clickListener);

        // 金额文本
        String moneyString = String.format("%.2f", finance.getMoney() / (double) Ec.Finance.MoneyFactor);
        // 记录类型
        int recordType = finance.getRecordType();
        // Only Type_Expense gets the expense sign and color. Every other record type value, known
        // or not, falls into the income branch.
        if (recordType == Ec.FinanceRecordType.Type_Expense){
            // 支出
            String sign = context.getString(R.string.tx_finance_record_type_expense_sign);
            holder.moneyView.setTextColor(ContextCompat.getColor(context, R.color.finance_expense));
            holder.moneyView.setText(sign + moneyString);
        } else{
            // 默认收入
            String sign = context.getString(R.string.tx_finance_record_type_income_sign);
            holder.moneyView.setTextColor(ContextCompat.getColor(context, R.color.finance_income));
            holder.moneyView.setText(sign + moneyString);
        }

        // 财务记录的标签
        EtFinanceTag financeTag = Eu.findEntity(tags, "financeUuid", finance.getUuid());
        EtIconTag iconTag = null;
        if (financeTag != null) {
            iconTag = Eu.findEntity(iconTags, "uuid", financeTag.getIconTagUuid());
        }

        if (iconTag != null) {
            holder.iconTagView.setVisibility(View.VISIBLE);
            holder.tagNameView.setVisibility(View.VISIBLE);
            holder.iconTagView.setImageUrl(iconTag.getIconUrl()).display();
            holder.tagNameView.setText(iconTag.getContent());
        } else {
            holder.iconTagView.setVisibility(View.GONE);
            holder.tagNameView.setVisibility(View.GONE);
        }

        // 财务记录的附件
        EtFinanceAttachment attachment = Eu.findEntity(attachments, "financeUuid", finance.getUuid());
        // A missing attachment and an attachment with an empty media URL are treated alike: both
        // hide the attachment marker.
        String imgUrl = attachment != null ? attachment.getMediaUrl() : "";
        if (StringUtil.isEmpty(imgUrl)) {
            holder.attachmentView.setVisibility(View.GONE);
        } else {
            holder.attachmentView.setVisibility(View.VISIBLE);
            // Builds a new 14dp gray paperclip icon on each bind and places it at the start of the
            // text with dp_4 padding.
            Drawable attachmentDrawable = new com.mikepenz.iconics.IconicsDrawable(context)
                    .icon(GoogleMaterial.Icon.gmd_attach_file)
                    .color(ContextCompat.getColor(context, R.color.gray5))
                    .sizeDp(14);
            holder.attachmentView.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.dp_4));
            holder.attachmentView.setCompoundDrawables(attachmentDrawable, null, null, null);
        }

        // 财务记录的说明
        String financeNote = finance.getNote();
        // An empty or missing note hides the note view. Otherwise the text is set and a 12dp note
        // icon is placed in front of it.
        if (StringUtil.isEmpty(financeNote)){
            holder.noteView.setVisibility(View.GONE);
        } else {
            holder.noteView.setVisibility(View.VISIBLE);
            holder.noteView.setText(financeNote);
            Drawable noteDrawable = new com.mikepenz.iconics.IconicsDrawable(context)
                    .icon(GoogleMaterial.Icon.gmd_event_note)
                    .color(ContextCompat.getColor(context, R.color.gray5))
                    .sizeDp(12);
            holder.noteView.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.dp_4));
            holder.noteView.setCompoundDrawables(noteDrawable, null, null, null);
        }

        // 财务记录的时间
        holder.timeView.setText(DateUtils.formatTime(finance.getOccurTime(), "yyyy-MM-dd HH:mm"));

        // 财务记录的创建者
        EtUser user = Eu.findEntity(users, "id", finance.getCreatorId());
        // When no user matches, the avatar is hidden, so a recycled row never shows the previous
        // creator.
        if (user != null) {
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.avatarView.setText(user.getNick()).setImageUrl(user.getAvatar()).display();
        } else {
            // INVISIBLE rather than GONE keeps the avatar's space, so rows with and without a
            // creator keep the same layout.
            holder.avatarView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return finances.size();
    }

    /**
     * Looks up every child view once, when the row is inflated, so binding calls findViewById no
     * more.
     */
    public class FinanceRecordViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final TextView moneyView;
        public final TextView timeView;
        public final TextView noteView;
        public final TagImageView iconTagView;
        public final TextView tagNameView;
        public final TextView attachmentView;
        public final CircularAvatar avatarView;

        public FinanceRecordViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            noteView = (TextView) itemView.findViewById(R.id.tv_note);
            iconTagView = (TagImageView) itemView.findViewById(R.id.iv_icon_tag);
            tagNameView = (TextView) itemView.findViewById(R.id.tv_tag_name);
            attachmentView = (TextView) itemView.findViewById(R.id.tv_attachment);
            avatarView = (CircularAvatar) itemView.findViewById(R.id.avatar);
        }
    }
}
