/*
 * Lists projects with their income and expense totals and a color tag, and reports clicks on a row
 * or on its edit button. The totals arrive as two lists of maps keyed by "projectUuid" and
 * "totalmoney". For each bound row, formatTotal scans each list for the row's project uuid and
 * turns the stored amount into a two-decimal string. The row and the edit button share one click
 * listener, which passes the clicked view's id and the tagged EtProject to the ItemActionListener
 * given to the constructor.
 */
package me.renrofen.finance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import me.renrofen.finance.R;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libutil.StringUtil;

public class ProjectFinanceAdapter extends RecyclerView.Adapter<ProjectFinanceAdapter.ProjectViewHolder> {

    private final List<EtProject> projects;
    /**
     * Each map needs a "projectUuid" entry to compare and a "totalmoney" entry holding a decimal
     * number as text; expenseTotals has the same shape.
     */
    private final List<Map<String, String>> incomeTotals;
    private final List<Map<String, String>> expenseTotals;
    private final ItemActionListener listener;

    public ProjectFinanceAdapter(List<EtProject> projects, List<Map<String, String>> incomeTotals, List<Map<String, String>> expenseTotals, ItemActionListener listener) {
        this.projects = projects;
        this.incomeTotals = incomeTotals;
        this.expenseTotals = expenseTotals;
        this.listener = listener;
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rsv_projects_with_finance, parent, false);
        return new ProjectViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProjectViewHolder holder, int position) {

        EtProject project = projects.get(position);
        // The row and the edit button both carry the project as their tag, so the shared listener
        // needs no position lookup.
        holder.rootView.setTag(project);
        holder.rootView.setOnClickListener(itemClickListener);

        Context ctx = holder.rootView.getContext();
        holder.nameView.setText(project.getName());
        String incomeTotal = formatTotal(this.incomeTotals, project.getUuid());
        String expenseTotal = formatTotal(this.expenseTotals, project.getUuid());
        // A project with no matching total shows "0.00" for that value.
        String moneyDetail = ctx.getString(R.string.txt_project_finance_income_expense, incomeTotal, expenseTotal);
        holder.detailView.setText(moneyDetail);

        // A new drawable is built on each bind, sized from the small image-button dimension and
        // tinted with the dark icon color.
        IconicsDrawable iconEdit = new IconicsDrawable(ctx)
                .icon(GoogleMaterial.Icon.gmd_edit)
                .color(ContextCompat.getColor(ctx, R.color.image_button_icon_dark))
                .sizeRes(R.dimen.icon_size_image_button_small);
        holder.addButton.setImageDrawable(iconEdit);
        holder.addButton.setTag(project);
        holder.addButton.setOnClickListener(itemClickListener);

        // color tag
        String projectColor = project.getColor();
        LogUtils.debug("color", "" + projectColor);
        // a recycled holder starts again from the default color
        holder.colorTagView.setBackgroundResource(R.drawable.bg_project_color);
        if (!StringUtil.isEmpty(projectColor)) {
            // mutate gives this view its own drawable state, so setting the color does not change
            // other rows whose background comes from the same resource; the cast holds only while
            // bg_project_color is a shape drawable.
            GradientDrawable colorDrawable = (GradientDrawable) holder.colorTagView.getBackground().mutate();
            try {
                colorDrawable.setColor(Color.parseColor(projectColor));
            } catch (Exception ex) {
                // an unparsable color leaves the default background
            }
        }

    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    /**
     * Returns "0.00" for a null or empty list, an empty uuid, or a uuid that no map matches;
     * otherwise the first matching map wins.
     */
    private String formatTotal(List<Map<String, String>> totals, String projectUuid) {
        if (ListUtils.isNullOrEmpty(totals)) {
            return "0.00";
        }

        if (StringUtil.isEmpty(projectUuid)) {
            return "0.00";
        }

        String val = "0.00";
        for (Map<String, String> map : totals) {
            if (map.get("projectUuid").equals(projectUuid)) {
                // BigDecimal keeps the stored amount exact, and a value that is not a valid
                // decimal throws NumberFormatException, which is not caught here.
                BigDecimal money = new BigDecimal(map.get("totalmoney"));
                DecimalFormat df = new DecimalFormat("0.00");
                // The amount is divided by Ec.Finance.MoneyFactor and rounded half-up to two
                // places, so a quotient of 1.235 becomes 1.24 and 1.234 becomes 1.23; the "0.00"
                // pattern keeps a leading zero and both decimals.
                val = df.format(money.divide(new BigDecimal(Ec.Finance.MoneyFactor), 2, RoundingMode.HALF_UP));
                break;
            }
        }

        return val;
    }

    /**
     * The clicked view's id tells the listener whether the row or the edit button was pressed.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemAction(v.getId(), -1, v.getTag());
            }
        }
    };

    public class ProjectViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public final RelativeLayout colorTagView;
        public final TextView nameView;
        public final TextView detailView;
        public final ImageButton addButton;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.colorTagView = (RelativeLayout) itemView.findViewById(R.id.rlc_project_color_tag);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
            this.detailView = (TextView) itemView.findViewById(R.id.tv_detail);
            this.addButton = (ImageButton) itemView.findViewById(R.id.ibt_add);
        }
    }
}
