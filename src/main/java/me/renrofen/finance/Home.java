/*
 * Main screen for a signed-in user. It lists the selected team's projects with their income and
 * expense totals, shows a team header with the latest broadcast, and hosts a drawer with team
 * logos, menu entries and action buttons. Data loads through a chain of asynchronous callbacks:
 * loadTeams fills teams, onTeamsLoaded fixes the current team id in AccountPrefs, loadTeamUser
 * finds the user's membership row, and loadTeamData refreshes the header, the projects and the
 * broadcast. Project totals are computed afterwards in a background task that hands its results to
 * the adapter in onPostExecute. onResume reruns the chain and starts a sync through
 * SyncRequestFactory, which onSyncFinished closes off.
 */
package me.renrofen.finance;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.renrofen.finance.data.PendingCountLoader;
import me.renrofen.finance.helper.UpdateChecker;
import me.renrofen.finance.adapter.ProjectFinanceAdapter;
import me.renrofen.finance.callback.ItemActionListener;
import me.renrofen.finance.ui.base.BaseSyncActivity;
import me.renrofen.finance.ui.common.AppSettingsDialog;
import me.renrofen.finance.ui.finance.AcFinanceRecordEdit2;
import me.renrofen.finance.ui.other.AcDonate;
import me.renrofen.finance.ui.other.AcHelp;
import me.renrofen.finance.ui.other.AcMessage;
import me.renrofen.finance.ui.other.AcMore;
import me.renrofen.finance.ui.other.AcRecommend;
import me.renrofen.finance.ui.project.AcProjectCreate;
import me.renrofen.finance.ui.project.AcProjectDetail;
import me.renrofen.finance.ui.project.AcProjects;
import me.renrofen.finance.ui.team.AcTeamBroadcast;
import me.renrofen.finance.ui.team.AcTeamConfig;
import me.renrofen.finance.ui.team.AcTeamJoined;
import me.renrofen.finance.ui.team.AcTeamUser;
import me.renrofen.finance.ui.user.AcLogin;
import me.renrofen.finance.ui.zxing.CaptureActivity;
import me.renrofen.libdata.dao.sync.lazy.SyncRequestFactory;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamBroadcast;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.query.QueryApiFactory;
import me.renrofen.libdata.query.QueryCallback;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.StringUtil;
import me.renrofen.libwidget.buttons.ImageProgressButton;
import me.renrofen.libwidget.buttons.ImageTxtButton;
import me.renrofen.libwidget.buttons.MessageButton;
import me.renrofen.libwidget.image.TeamLogo;
import me.renrofen.libwidget.list.RecyclerViewEmptySupport;
import me.renrofen.libwidget.nav.HMenuItem;
import me.renrofen.libwidget.c.EmptyStatusView;
import me.renrofen.libwidget.team.NavTeamLogoList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class Home extends BaseSyncActivity {
    /**
     * Tags set on the drawer's HMenuItem views. navItemClickListener switches on them, so each tag
     * must stay unique and have a matching case there.
     */
    private static final String projectTag = "project";
    private static final String memberTag = "member";

    private DrawerLayout drawer;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerViewEmptySupport projectList;
    private ImageProgressButton syncButton;

    private EmptyStatusView emptyView;
    private FrameLayout infoLayout;
    private AppBarLayout appBar;
    private MessageButton messageButton;

    private NavTeamLogoList navTeamList;
    private LinearLayout navMenu;

    /**
     * These lists are passed to ProjectFinanceAdapter when it is built. They are always cleared
     * and refilled in place, never replaced, and each change is followed by notifyDataSetChanged.
     */
    private final List<EtProject> projects = new ArrayList<>();
    private final List<Map<String, String>> projectIncomes = new ArrayList<>();
    private final List<Map<String, String>> projectExpenses = new ArrayList<>();
    private ProjectFinanceAdapter projectAdapter = null;

    /**
     * Row actions on the project list. The add button opens a new finance record for the team
     * found from the stored current-team id, and a tap on the row opens the project's details.
     */
    private ItemActionListener projectClickListener = new ItemActionListener() {
        @Override
        public void onItemAction(int actionId, int position, Object itemData) {
            EtProject project = (EtProject) itemData;

            if (actionId == R.id.ibt_add) {
                EtTeam team = findTeamById(AccountPrefs.getCurrentTeam(context));
                AcFinanceRecordEdit2.startNew(context, team, project);
            } else if (actionId == R.id.root) {
                // team here is the activity field, not the local variable from the branch above.
                // It stays null until loadTeamData has run.
                AcProjectDetail.start(context, team, project);
            }
        }
    };

    /**
     * The swipe gesture is enabled only while the app bar is fully expanded, that is at offset 0.
     * Pulling down on a collapsed header therefore expands it instead of starting a refresh.
     */
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (swipeRefresh != null) {
                swipeRefresh.setEnabled(verticalOffset == 0);
            }
        }
    };

    /**
     * teams holds the last result of loadTeams. teamUser is the user's membership row in the
     * stored current team. team is the entry of teams named by that row. loadTeamUser sets
     * teamUser and loadTeamData sets team.
     */
    private final List<EtTeam> teams = new ArrayList<>();
    private EtTeamUser teamUser = null;
    private EtTeam team = null;

    /**
     * Header clicks, told apart by view id. The broadcast and team-settings screens need a team
     * found in teams, so those taps do nothing until loadTeams has delivered.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.tv_broadcast) {
                EtTeam team = findTeamById(AccountPrefs.getCurrentTeam(context));
                if (team != null) {
                    AcTeamBroadcast.start(context, team);
                }
            } else if (id == R.id.team_logo) {
                EtTeam team = findTeamById(AccountPrefs.getCurrentTeam(context));
                // Team settings need both the team and the membership row, so the tap is ignored
                // while loadTeamUser has found no row.
                if (team != null && teamUser != null) {
                    AcTeamConfig.start(context, team, teamUser);
                }
            } else if (id == R.id.mesg_button) {
                AcMessage.start(context, null);
            }
        }
    };

    private View.OnClickListener createProjectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AcProjectCreate.startWithTeam(context, team);
        }
    };

    /**
     * Picking a logo stores that team's id and reloads the membership row, which in turn refreshes
     * the header, the projects and the broadcast. The "more" entry opens the joined-teams screen
     * instead.
     */
    private NavTeamLogoList.TeamClickListener teamLogoListener = new NavTeamLogoList.TeamClickListener() {
        @Override
        public void onTeamSelected(EtTeam team, boolean moreClicked) {
            if (moreClicked) {
                AcTeamJoined.start(context);
            } else {
                if (team != null) {
                    AccountPrefs.setCurrentTeam(context, team.getId());

                    loadTeamUser();
                }
            }
        }
    };

    private static final String configTag = "config";

    /**
     * Dispatch happens in two steps: the view tag is mapped to an index, then the index to a
     * screen. An untagged view returns early. A tag without a case leaves current at -1, which
     * matches no branch.
     */
    private View.OnClickListener navItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();

            if (StringUtil.isEmpty(tag)) {
                return;
            }

            int current = -1;

            switch (tag) {
                case projectTag:
                    current = 0;
                    break;
                case memberTag:
                    current = 1;
                    break;
                case configTag:
                    current = 2;
                    break;
                case likeTag:
                    current = 3;
                    break;
                case recommendTag:
                    current = 4;
                    break;
                case donateTag:
                    current = 5;
                    break;
            }

            switch (current) {
                case 0:
                    // The project, member and settings screens get the team found from the stored
                    // id. That value is null when teams has no entry with that id.
                    AcProjects.launchForTeam(context, findTeamById(AccountPrefs.getCurrentTeam(context)));
                    break;
                case 1:
                    AcTeamUser.startWithTeam(context, findTeamById(AccountPrefs.getCurrentTeam(context)));
                    break;
                case 2:
                    AcTeamConfig.start(context, findTeamById(AccountPrefs.getCurrentTeam(context)), teamUser);
                    break;
                case 3:
                    // Opens the app's page through the market scheme. When no installed app
                    // handles the scheme, startActivity throws and a toast is shown instead.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.tip_no_app_market, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    AcRecommend.start(context);
                    break;
                case 5:
                    AcDonate.start(context);
                    break;
            }
        }
    };

    /**
     * The drawer's bottom buttons, told apart by view id.
     */
    private View.OnClickListener navButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.bt_sync) {
                // Takes the same path as the swipe gesture: it starts a sync and shows progress on
                // the sync button.
                onRefresh();
            } else if (id == R.id.itb_2) {
                // Starts the camera permission flow. Depending on the outcome, the annotated
                // methods below open the scanner, show a rationale, or answer with a toast or a
                // settings dialog.
                CameraPermission.requestCamera(Home.this);
            } else if (id == R.id.itb_3) {
                AcHelp.start(context);
            } else if (id == R.id.itb_4) {
                AcMore.start(context);
            }
        }
    };

    /**
     * Called after a plain refusal. It does not touch offerCameraSettings.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraPermissionDenied() {
        Toast.makeText(this, R.string.permission_camera_rationale_scan_deny, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call sends a sync request tagged with pageTag and puts the drawer's sync button into
     * its progress state. onSyncFinished restores the icon and stops the swipe indicator.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();

        SyncRequestFactory.newBuilder(context)
                .setRequestId(pageTag)
                .send();

        syncButton.showProgress();
    }

    /**
     * Starts true, and showCameraRationale sets it to false. When the rationale was shown in this
     * request and the user then refuses for good, the never-ask callback only shows a toast. When
     * the permanent refusal arrives with no rationale shown, it offers the settings dialog
     * instead.
     */
    boolean offerCameraSettings = true;

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraPermissionNeverAsk() {
        if (!offerCameraSettings) {
            Toast.makeText(this, R.string.permission_camera_rationale_scan_deny_neverask, Toast.LENGTH_SHORT).show();
        } else {
            AppSettingsDialog.show(context, R.string.permission_camera_goto_setting);
        }

        // Reset so that the next request starts by offering settings again.
        offerCameraSettings = true;
    }

    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();

        // Both indicators are reset here, whichever of the two started the sync. Stopping the
        // swipe indicator when it was never started has no visible effect.
        syncButton.showIcon();
        swipeRefresh.setRefreshing(false);
    }

    @Override
    protected void onEntitiesChanged() {
        super.onEntitiesChanged();

        // loadTeams starts the chain team, membership, projects, totals. The unread count loads
        // independently of that chain.
        loadTeams();

        loadUnreadMessages();
    }

    /**
     * Shown when the system reports that an explanation should come before asking again. The
     * dialog forwards the user's choice to the request.
     */
    @OnShowRationale(Manifest.permission.CAMERA)
    void onCameraRationale(PermissionRequest request) {
        showCameraRationale(R.string.permission_camera_rationale_scan, request);
    }

    /**
     * Runs only once CAMERA is granted, and opens the scanner screen.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    void openCameraScanner() {
        CaptureActivity.start(context);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first when it is open, and only otherwise leaves the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a successful login the screen hands over to AcLogin and finishes before any view
        // is bound. Calling finish inside onCreate makes the system skip onStart and onResume, so
        // the unbound fields are never used.
        if (AccountPrefs.getLoginStatus(context) != Ec.LoginStatus.LoginSucess) {
            startActivity(new Intent(context, AcLogin.class));
            finish();
            return;
        }

        // Names the entity kinds this screen depends on for BaseSyncActivity. They are the same
        // tables that the queries below read.
        watchEntities("team", "teamUser", "project", "projectUser", "projectConfig", "finance", "financeCheck");

        setContentView(R.layout.ac_home);

        // The listeners and loaders all use context. It is set before initViews and initNavDrawer,
        // which pass it to views and drawables.
        context = this;

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        initViews();

        initNavDrawer();

        // Starts an update check each time the screen is created.
        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.checkUpdate(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar gets no option items from this
        // method.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_message is consumed with no action. Messages open from the header's message
        // button instead.
        if (id == R.id.action_message) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the header, list, swipe refresh and message button. It needs setContentView and
     * context to be set first, and it must run before initNavDrawer and any loader.
     */
    private void initViews() {
        infoLayout = (FrameLayout) findViewById(R.id.info);
        // The list shows this view while it has no project rows. Its button opens project creation
        // with the team field, which is null until loadTeamData has run.
        emptyView = new EmptyStatusView(context, infoLayout);
        emptyView.setButtonVisible(true)
                .setButtonText(R.string.lb_create_project)
                .setIconRes(R.mipmap.img_project_empty)
                .setSubTipRes(R.string.txt_project_empty)
                .setOnClickListener(createProjectListener);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Home-as-up is enabled so the toolbar reserves a navigation icon. The icon is then
        // replaced with a menu glyph that opens the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        toolbar.setNavigationIcon(new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_menu)
                .color(ContextCompat.getColor(context, R.color.transWhite9))
                .sizeDp(20));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        CollapsingToolbarLayout collapsingTbLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        // With the collapsing title off, no activity title is drawn over the header.
        // updateTeamHeader puts the team name into tv_name instead.
        collapsingTbLayout.setTitleEnabled(false);

        TextView broadcastText = (TextView) findViewById(R.id.tv_broadcast);
        IconicsDrawable broadDrawable = new IconicsDrawable(context)
                .icon(GoogleMaterial.Icon.gmd_volume_up)
                .color(ContextCompat.getColor(context, R.color.transWhite6))
                .sizeDp(14);

        broadcastText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.dp_4));
        broadcastText.setCompoundDrawables(broadDrawable,
                null, null, null);
        broadcastText.setOnClickListener(headerClickListener);

        TeamLogo teamLogoView = (TeamLogo) findViewById(R.id.team_logo);
        teamLogoView.identity().setTintColorRes(R.color.transWhite5).setBorderColorRes(R.color.transWhite5);
        teamLogoView.setOnClickListener(headerClickListener);

        projectList = (RecyclerViewEmptySupport) findViewById(R.id.list);
        projectList.setLayoutManager(new LinearLayoutManager(this));
        projectList.setEmptyView(emptyView);
        // The adapter receives the three list instances that loadProjects and loadProjectTotals
        // refill later.
        projectAdapter = new ProjectFinanceAdapter(projects, projectIncomes, projectExpenses, projectClickListener);
        projectList.setAdapter(projectAdapter);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // The product is taken before the integer division. Example: if big_header_height is 200
        // px, the indicator starts at 200*2/5 = 80 px and rests at 200*3/4 = 150 px.
        swipeRefresh.setProgressViewOffset(true,
                getResources().getDimensionPixelSize(R.dimen.big_header_height) * 2 / 5,
                getResources().getDimensionPixelSize(R.dimen.big_header_height) * 3 / 4);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Home.this is needed here. A bare onRefresh() would call this listener's own
                // method and recurse.
                Home.this.onRefresh();
            }
        });

        appBar = (AppBarLayout) findViewById(R.id.appbar);

        messageButton = (MessageButton) findViewById(R.id.mesg_button);
        messageButton.setBackgroundRes(R.drawable.sel_bg_ripple_transe)
                .setAltIconRes(R.mipmap.ic_message_m)
                .setIconRes(R.mipmap.ic_message_alert_m);
        // Starts in the alternative icon state until loadUnreadMessages reports a count.
        messageButton.showAltIconState();
        messageButton.setOnClickListener(headerClickListener);
    }

    private static final String recommendTag = "recommend";
    private static final String likeTag = "like";
    private static final String donateTag = "donate";

    private void initNavDrawer() {
        navTeamList = (NavTeamLogoList) findViewById(R.id.nav_team_list);
        navTeamList.setDrawer(this.drawer);
        navTeamList.setTeamLogoClickListener(teamLogoListener);
        navMenu = (LinearLayout) findViewById(R.id.lc_nav_menu);
        // A top padding of dp_12 separates the first menu entry from the team logo list.
        navMenu.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dp_12), 0, 0);

        HMenuItem project = new HMenuItem(context);
        project.setIconRes(R.mipmap.ic_project_m)
                .setLabelRes(R.string.lb_nav_project);
        project.setOnClickListener(navItemClickListener);
        project.setTag(projectTag);
        navMenu.addView(project);

        HMenuItem member = new HMenuItem(context);
        member.setIconRes(R.mipmap.ic_member_m)
                .setLabelRes(R.string.lb_nav_member);
        member.setOnClickListener(navItemClickListener);
        member.setTag(memberTag);
        navMenu.addView(member);

        HMenuItem config = new HMenuItem(context);
        config.setIconRes(R.mipmap.ic_config_m)
                .setLabelRes(R.string.lb_nav_team_config);
        config.setOnClickListener(navItemClickListener);
        config.setTag(configTag);
        navMenu.addView(config);

        // A plain View of hline_section height in ac_gray_bg separates the team entries above it
        // from the app entries below it.
        View v = new View(context);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.hline_section));
        v.setBackgroundResource(R.color.ac_gray_bg);
        navMenu.addView(v, lp);

        HMenuItem recommend = new HMenuItem(context);
        recommend.setIconRes(R.mipmap.ic_recommend_m)
                .setLabelRes(R.string.lb_nav_recommend);
        recommend.setOnClickListener(navItemClickListener);
        recommend.setTag(recommendTag);
        navMenu.addView(recommend);

        HMenuItem like = new HMenuItem(context);
        like.setIconRes(R.mipmap.ic_like_m)
                .setLabelRes(R.string.lb_nav_like);
        like.setOnClickListener(navItemClickListener);
        like.setTag(likeTag);
        navMenu.addView(like);

        HMenuItem donate = new HMenuItem(context);
        // Added with visibility GONE, so it takes no space and cannot be tapped.
        donate.setVisibility(View.GONE);
        donate.setIconRes(R.mipmap.ic_donate)
                .setLabelRes(R.string.lb_nav_donate);
        donate.setOnClickListener(navItemClickListener);
        donate.setTag(donateTag);
        navMenu.addView(donate);

        syncButton = (ImageProgressButton) findViewById(R.id.bt_sync);
        ImageTxtButton scanButton = (ImageTxtButton) findViewById(R.id.itb_2);
        ImageTxtButton helpButton = (ImageTxtButton) findViewById(R.id.itb_3);
        ImageTxtButton moreButton = (ImageTxtButton) findViewById(R.id.itb_4);

        // The label size and color shared by all four drawer buttons.
        int textSize = getResources().getDimensionPixelSize(R.dimen.txt_micro);
        int txtColor = ContextCompat.getColor(context, R.color.transBlack5);

        syncButton.setIconRes(R.mipmap.ic_sync)
                .setLabelRes(R.string.lb_nav_sync)
                .setLabelTextSize(textSize)
                .setLabelColor(txtColor)
                .setIconTintRes(R.color.image_button_icon_dark)
                .setIconSize(getResources().getDimensionPixelSize(R.dimen.icon_size_nav_action_bar));
        // Idle state at start. onRefresh switches it to progress and onSyncFinished switches it
        // back.
        syncButton.showIcon();

        scanButton.setIconRes(R.mipmap.ic_scan)
                .setTextRes(R.string.lb_nav_scan)
                .setTextSize(textSize)
                .setTextColor(txtColor)
                .setIconSize(getResources().getDimensionPixelSize(R.dimen.icon_size_nav_action_bar))
                .setIconTintRes(R.color.image_button_icon_dark)
                .vertical().build();

        helpButton.setIconRes(R.mipmap.ic_help)
                .setTextRes(R.string.lb_nav_help)
                .setTextSize(textSize)
                .setTextColor(txtColor)
                .setIconSize(getResources().getDimensionPixelSize(R.dimen.icon_size_nav_action_bar))
                .setIconTintRes(R.color.image_button_icon_dark)
                .vertical().build();

        moreButton.setIconRes(R.mipmap.ic_more)
                .setTextRes(R.string.lb_nav_more)
                .setTextSize(textSize)
                .setTextColor(txtColor)
                .setIconSize(getResources().getDimensionPixelSize(R.dimen.icon_size_nav_action_bar))
                .setIconTintRes(R.color.image_button_icon_dark)
                .vertical().build();

        // All four buttons share navButtonClickListener, which tells them apart by view id.
        syncButton.setOnClickListener(navButtonClickListener);
        scanButton.setOnClickListener(navButtonClickListener);
        helpButton.setOnClickListener(navButtonClickListener);
        moreButton.setOnClickListener(navButtonClickListener);
    }

    /**
     * Runs only when loadTeamUser found a membership row. team comes from that row's teamId, while
     * updateTeamHeader, loadProjects and loadBroadcast read the stored current-team id. With no
     * row, the header, the list and the broadcast keep what they last showed.
     */
    private void loadTeamData() {
        if (teamUser != null) {
            team = findTeamById(teamUser.getTeamId());

            updateTeamHeader();
            loadProjects();
            loadBroadcast();
        }
    }

    /**
     * Linear search of teams. It returns null when the list is null or empty, or when no team has
     * the given id.
     */
    private EtTeam findTeamById(String id) {
        if (ListUtils.isNullOrEmpty(teams))
            return null;

        for (EtTeam team : teams) {
            if (team.getId().equals(id))
                return team;
        }

        return null;
    }

    /**
     * The order of steps matters: the default team is stored before the logo list selects it and
     * before loadTeamUser reads it.
     */
    private void onTeamsLoaded() {
        // check if need select default
        selectDefaultTeam();

        navTeamList.setTeams(teams);
        navTeamList.selectTeam(AccountPrefs.getCurrentTeam(context), false);

        loadTeamUser();
    }

    /**
     * Keeps the stored team if teams still contains it, and otherwise stores the first team with
     * status 0. Example: stored id B, teams [A with status 3, C with status 0], so C becomes
     * current. If no team has status 0, the stored id stays unchanged.
     */
    private void selectDefaultTeam() {
        String currentId = AccountPrefs.getCurrentTeam(context);
        EtTeam currentTeam = null, firstCheckTeam = null;
        for (EtTeam team : teams) {
            if (currentId.equals(team.getId())) {
                currentTeam = team;
            }

            if (firstCheckTeam == null && team.getStatus() == 0) {
                firstCheckTeam = team;
            }
        }

        if (currentTeam == null && firstCheckTeam != null) {
            AccountPrefs.setCurrentTeam(context, firstCheckTeam.getId());
        }
    }

    /**
     * The dialog cannot be dismissed, so the request always ends in either proceed or cancel.
     * offerCameraSettings is cleared first, so a permanent refusal right after this rationale ends
     * in a toast.
     */
    private void showCameraRationale(@StringRes int rationaleStrId, final PermissionRequest request) {
        offerCameraSettings = false;

        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.permission_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(rationaleStrId)
                .show();
    }

    /**
     * Asks the query API for the newest broadcast of the stored current team. The request asks for
     * one row (start 0, length 1), ordered by updatedAt descending and keyed under teamBroadcast.
     */
    private void loadBroadcast() {
        Map<String, Object> where = new HashMap<>();
        where.put("teamId", AccountPrefs.getCurrentTeam(context));

        Map<String, Object> query = new HashMap<>();
        query.put("where", where);
        query.put("start", 0);
        query.put("length", 1);

        Map orderMap = new HashMap();
        orderMap.put("updatedAt", "desc");
        query.put("orderBy", orderMap);

        Map<String, Object> queries = new HashMap<>();
        queries.put("teamBroadcast", query);

        QueryApiFactory.create(context).queryList(EtTeamBroadcast.class, queries, pageTag, new QueryCallback<List<EtTeamBroadcast>>() {
            @Override
            public void onStart(String pageTag) {

            }

            @Override
            public void onResult(String pageTag, int queryCount, List<EtTeamBroadcast> data, ResultModel error) {
                TextView textView = (TextView) findViewById(R.id.tv_broadcast);

                // On error the text keeps its previous content. An empty result shows the
                // empty-broadcast string.
                if (error == null) {
                    if (!ListUtils.isNullOrEmpty(data)) {
                        textView.setText(data.get(0).getContent());
                    } else {
                        textView.setText(R.string.txt_team_broadcast_empty);
                    }
                }
            }
        });
    }

    /**
     * Uses the stored current-team id rather than the team field. It returns without change when
     * teams has no such entry.
     */
    private void updateTeamHeader() {
        EtTeam team = findTeamById(AccountPrefs.getCurrentTeam(context));
        if (team == null) {
            return;
        }

        TeamLogo teamLogoView = (TeamLogo) findViewById(R.id.team_logo);
        teamLogoView.setText(team.getName())
                .setImageUrl(team.getAvatar())
                .display();

        TextView nameTv = (TextView) findViewById(R.id.tv_name);
        nameTv.setText(team.getName());
    }

    /**
     * Reads the user's row in teamUser for the stored current team, and takes the first row if
     * several match. An error clears teamUser and shows the resolved message. loadTeamData is then
     * called in every case.
     */
    private void loadTeamUser() {
        String sql = "select * from teamUser where userId=? and teamId=?";
        String[] args = {
                AccountPrefs.getUserId(context),
                AccountPrefs.getCurrentTeam(context)
        };

        DaoFactory.newQuerier(context).queryList(EtTeamUser.class, sql, args, true, new ResultCallback<List<EtTeamUser>>() {
            @Override
            public void onResult(List<EtTeamUser> data, ResultModel error) {
                if (error == null) {
                    if (!ListUtils.isNullOrEmpty(data)) {
                        teamUser = data.get(0);
                    } else {
                        teamUser = null;
                    }
                } else {
                    teamUser = null;
                    Toast.makeText(context, error.resolveMessage(context), Toast.LENGTH_SHORT).show();
                }

                loadTeamData();
            }
        });
    }

    private void loadUnreadMessages() {
        messageButton.showProgress();

        // error is not checked here. A count of zero or less shows the alternative icon, and a
        // positive count shows the alert icon.
        new PendingCountLoader().loadPendingCount(context, pageTag, new PendingCountLoader.OnCountListener() {
            @Override
            public void onPendingCount(String pageTag, int count, ResultModel error) {
                if (count > 0) {
                    messageButton.showIconState();
                } else {
                    messageButton.showAltIconState();
                }
            }
        });
    }

    private void loadProjectTotals() {
        // Computes income and expense sums per shown project off the main thread. It runs after
        // each successful loadProjects.
        AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {
            // The adapter's lists change only on the main thread: the totals are built here and
            // handed over in onPostExecute.
            private final List<EtProject> shownProjects = new ArrayList<>(projects);
            private final List<Map<String, String>> incomes = new ArrayList<>();
            private final List<Map<String, String>> expenses = new ArrayList<>();

            // Runs on a worker thread. queryMaps is used synchronously here, and its results fill
            // only the task's own lists.
            @Override
            protected Integer doInBackground(Integer... params) {
                // With no projects the task returns early and leaves incomes and expenses empty.
                // onPostExecute then clears the adapter's totals.
                if (ListUtils.isNullOrEmpty(shownProjects)) {
                    return null;
                }

                // One SQL string serves both sums. It groups by projectUuid, so it yields one row
                // per project that has matching records; projects without records get no row.
                // SQLite's total() gives 0.0 rather than NULL when money holds no non-null value.
                // Eu.getSqlInQueryArg builds the IN list from the snapshot and the uuid field.
                String sql = "select *, total(money) as totalmoney from finance where teamId=? and recordType=? and status=? and recordStatus=? and projectUuid in " + Eu.getSqlInQueryArg(shownProjects, "uuid") + " group by projectUuid";
                // Positional values: teamId, recordType, status, recordStatus. recordType 1
                // selects income rows and 2 selects expense rows. team is the field set by
                // loadTeamData, read here on the worker thread.
                String[] incomeArgs = new String[]{
                        team.getId(), "1", "0", "0"
                };

                String[] expenseArgs = new String[]{
                        team.getId(), "2", "0", "0"
                };

                incomes.clear();
                expenses.clear();

                List<Map<String, String>> totalIncomes = DaoFactory.newQuerier(context).queryMaps(sql, incomeArgs, false, null);
                if (!ListUtils.isNullOrEmpty(totalIncomes)) {
                    incomes.addAll(totalIncomes);
                    totalIncomes.clear();
                }

                List<Map<String, String>> totalExpenses = DaoFactory.newQuerier(context).queryMaps(sql, expenseArgs, false, null);
                if (!ListUtils.isNullOrEmpty(totalExpenses)) {
                    expenses.addAll(totalExpenses);
                    totalExpenses.clear();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);

                // Runs on the main thread. It replaces the adapter's totals in place and redraws.
                // The task is never cancelled, so when calls overlap, whichever task posts last
                // decides the totals shown.
                projectIncomes.clear();
                projectIncomes.addAll(incomes);
                projectExpenses.clear();
                projectExpenses.addAll(expenses);
                projectAdapter.notifyDataSetChanged();
            }
        };

        task.execute(0);
    }

    /**
     * Loads the current team's visible projects, newest first, and then starts the totals task.
     */
    private void loadProjects() {
        String userId = AccountPrefs.getUserId(context);
        String teamId = AccountPrefs.getCurrentTeam(context);

        // The first SELECT takes the team's projects with privacy 0. The second takes privacy 1
        // projects only when projectUser has a row with status 0 and recordStatus 0 for this user.
        // UNION drops duplicate rows, and the ORDER BY applies to the combined result.
        String join = "select * from project where teamId=? and privacy=? and status=? and recordStatus=? " +
                "UNION " +
                "select * from project where teamId=? and status=? and privacy=? and recordStatus=? and uuid in " +
                "(select projectUuid from projectUser where teamId=? and userId=? and status=? and recordStatus=?)";

        join += " order by updatedAt desc";

        // Twelve placeholders are filled in order. The second block lists status before privacy
        // because its SQL does, so its values "0","1" mean status 0 and privacy 1.
        String args[] = new String[]{
                teamId, "0", "0", "0",
                teamId, "0", "1", "0",
                teamId, userId, "0", "0"
        };

        DaoFactory.newQuerier(context).queryList(EtProject.class, join, args, true, new ResultCallback<List<EtProject>>() {
            @Override
            public void onResult(List<EtProject> data, ResultModel error) {
                if (error == null) {
                    // The list is refilled in place. After notifyDataSetChanged the rows are
                    // briefly paired with the previous totals, until loadProjectTotals posts its
                    // result.
                    projects.clear();
                    if (data.size() > 0) {
                        projects.addAll(data);
                    }

                    projectAdapter.notifyDataSetChanged();

                    loadProjectTotals();
                } else {
                    // On failure the previous project list and totals stay on screen.
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the registration in onResume, so the listener is attached only while the
        // screen is in the foreground.
        appBar.removeOnOffsetChangedListener(appBarOffsetListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to CameraPermission, which resolves it into one of the CAMERA-annotated
        // callbacks.
        CameraPermission.onRequestResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Added here and removed in onPause, which keeps the registrations balanced across
        // repeated pause and resume.
        appBar.addOnOffsetChangedListener(appBarOffsetListener);

        // Each return to the foreground reloads teams and the unread count, then starts a sync.
        onEntitiesChanged();

        onRefresh();
    }

    /**
     * Loads the teams the current user belongs to.
     */
    private void loadTeams() {
        // The query keeps teams with status at most 19 that have a membership row for this user
        // with status 0.
        String userId = AccountPrefs.getUserId(context);
        String sql = "select * from team where status<=? and id in " +
                "(select teamId from teamUser where userId=? and status=?)";

        String args[] = new String[]{
                "19", userId, "0"
        };

        // On success teams is refilled in place and the chain continues with onTeamsLoaded. On
        // error the previous teams and everything derived from them stay as they are.
        DaoFactory.newQuerier(context).queryList(EtTeam.class, sql, args, true, new ResultCallback<List<EtTeam>>() {
            @Override
            public void onResult(List<EtTeam> data, ResultModel error) {
                if (error == null) {
                    teams.clear();
                    teams.addAll(data);
                    onTeamsLoaded();
                }
            }
        });
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

    }
}
