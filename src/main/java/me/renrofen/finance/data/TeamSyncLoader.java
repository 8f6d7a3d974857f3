/*
 * Gathers the team messages for the signed-in user from the local database: pending join or quit
 * member rows, the user's own member rows and finance check notices. Each load runs a chain of
 * asynchronous queries in which every callback starts the next query, filling the shared lists
 * teamUsers, checks and readRecords. At the end deliverResult filters those lists, merges them
 * into mergedItems and hands that list to the SyncCallback. The loading flag lets only one chain
 * run at a time.
 */
package me.renrofen.finance.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.Ep;
import me.renrofen.libdata.entity.Eu;
import me.renrofen.libdata.entity.extra.EtMesgReadRecord;
import me.renrofen.libdata.entity.finance.EtFinanceCheck;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.db.callback.ResultCallback;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libutil.ListUtils;
import me.renrofen.libutil.LogUtils;

/**
 * 团队消息同步加载器。
 * 加载入队申请和退队申请、走账核对通知，并按更新时间倒序合并
 */
public class TeamSyncLoader {

	/**
	 * Tag given to the current load and passed back unchanged to the callback so the caller can
	 * tell results apart.
	 */
	private String requestTag = "";
	/**
	 * userId is read once at construction and used only when filtering stale checks, while every
	 * query reads the id from AccountPrefs again; projectUuid is set only by loadForProject and
	 * used by the two project-scoped check queries.
	 */
	private String userId = "", projectUuid;
	private Context context;

	private SyncCallback callback = null;
	private final List<EtTeamUser> teamUsers = new ArrayList<>();
	private final List<EtFinanceCheck> checks = new ArrayList<>();
	private final List<Object> mergedItems = new ArrayList<>();
	private final List<EtMesgReadRecord> readRecords = new ArrayList<>();
	/**
	 * Set at the start of a load and cleared only in deliverResult, so a load requested while
	 * another is running is ignored and its callback is never called.
	 */
	private boolean loading = false;

	public TeamSyncLoader(Context ctx) {
		context = ctx;
		userId = AccountPrefs.getUserId(context);
	}

	/**
	 * For each read record, finds the item with the same table id and id and drops it if it has
	 * not changed since it was read. Example: readAt 1000 with updatedAt 1000 counts as unmodified
	 * and may be removed, while updatedAt 1001 keeps it. Every removal inside a for-each loop is
	 * followed at once by break, so iteration ends before the list is touched again and no
	 * ConcurrentModificationException is raised.
	 */
	private void removeStaleEntries() {
		// 排除已读且之后未再更新的消息
		if (!ListUtils.isNullOrEmpty(readRecords)) {
			for (EtMesgReadRecord record : readRecords) {
				int tableId = record.getTableId();
				String id = record.getId();
				long readAt = record.getUpdatedAt();

				if (tableId == Ep.FinanceCheck.Entity_ID) {
					// 走账核对通知
					if (!ListUtils.isNullOrEmpty(checks)) {
						for (EtFinanceCheck ch : checks) {
							if (id.equals(ch.getUuid())) {
								int status = ch.getStatus();
								boolean isSelf = ch.getCheckerId().equals(userId);
								boolean modified = ch.getUpdatedAt() > readAt;
								// Checks where the current user is the checker are never removed
								// here, whatever their status.
								if (!isSelf) {
									// 核对人不是自己时，状态为 0 且已读后未更新则移除
									if (status == Ec.FinanceCheckStatus.Status_Approved &&!modified) {
										checks.remove(ch);
									}
								}
								break;
							}
						}
					}
				} else if (tableId == Ep.TeamUser.Entity_ID) {
					// 团队成员消息，状态为 1 或 0 且已读后未更新则移除
					if (!ListUtils.isNullOrEmpty(teamUsers)) {
						for (EtTeamUser tu : teamUsers) {
							if (id.equals(tu.getId())) {
								boolean modified = tu.getUpdatedAt() > readAt;
								int status = tu.getStatus();
								// Members with any other status are kept even when already read.
								if (status == Ec.TeamMemberStatus.Quit) {
									if (!modified) {
										teamUsers.remove(tu);
									}
								} else if (status == Ec.TeamMemberStatus.Inside) {
									if (!modified) {
										teamUsers.remove(tu);
									}
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Steps back one index after each removal so the element that shifted into slot i is checked
	 * too: with [A, B, C] where A and B are self-checked, removing A at i=0 moves B to index 0,
	 * and --i makes the next pass read it.
	 */
	private void removeSelfChecks() {
		// 排除核对人即创建人的走账核对通知
		if (!ListUtils.isNullOrEmpty(checks)) {
			for (int i=0; i<checks.size(); i++) {
				EtFinanceCheck check = checks.get(i);
				if (check.getCheckerId().equals(check.getCreatorId())) {
					checks.remove(check);
					--i;
				}
			}
		}
	}

	private void mergeAndSortItems() {
		// 合并到加载集合中
		mergedItems.clear();
		// Checks are added before team users and Collections.sort is stable, so items with equal
		// timestamps keep checks ahead of members.
		mergedItems.addAll(checks);
		mergedItems.addAll(teamUsers);

		if (!ListUtils.isNullOrEmpty(mergedItems)) {
			Collections.sort(mergedItems, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					// updatedAt is read by field name through Eu, so both entity types need a
					// field with that exact name; o1 newer than o2 returns -1 and puts o1 first,
					// so 5 against 3 gives -1.
					long t1 = Eu.getFieldLongValue(o1, "updatedAt");
					long t2 = Eu.getFieldLongValue(o2, "updatedAt");
					return t1 > t2 ? -1 : (t1 == t2 ? 0 : 1);
				}
			});
		}
	}

	/**
	 * Both filters must run before merging because mergedItems is built from the filtered lists;
	 * the callback receives mergedItems itself and a null result model.
	 */
	private void deliverResult() {
		removeSelfChecks();
		removeStaleEntries();
		mergeAndSortItems();
		loading = false;
		if (callback != null) {
			callback.onResult(requestTag, mergedItems, null);
		}
	}
	private void loadCheckerChecks() {
		queryCheckerChecks();
	}

	private void loadTeams() {
		queryUserTeams();
	}

	/**
	 * Start of the per-user chain: teams, then team members, then own member rows, then checker
	 * checks, then created checks, then read records, then delivery. Each step starts the next one
	 * from its callback.
	 */
	private void queryUserTeams() {
		// 查询用户所属团队
		String sql = "select * from team where status<=? and id in (select teamId from teamUser where status=? " +
				"and userId=? and (role=? or role=?))";
		// Values bind to the placeholders in order: the status bound, the member status, the user
		// id and the two accepted roles.
		String[] args = {
				"19", "0",
				AccountPrefs.getUserId(context), "0",
				"1"};
		DaoFactory.newQuerier(context).queryList(EtTeam.class, sql, args, true, new
				ResultCallback<List<EtTeam>>() {

			@Override
			public void onResult(List<EtTeam> lst, ResultModel model) {
				// Continues even when the team list is null or empty; queryTeamMembers then skips
				// straight to the user's own member rows.
				queryTeamMembers(lst);
			}
		});
	}

	private void queryCheckerChecks() {
		String[] args = {AccountPrefs.getUserId(context), "1", "0"};
		DaoFactory.newQuerier(context).queryList(EtFinanceCheck.class,
				"select * from financeCheck where checkerId=? and status=?" +
						" and recordStatus=?", args, true, new ResultCallback<List<EtFinanceCheck>>() {
			@Override
			public void onResult(List<EtFinanceCheck> models, ResultModel model) {
				// Clearing first and adding only when no error model came back means a failed
				// query continues the chain with no checker checks instead of stopping it.
				checks.clear();
				if (model == null) {
					checks.addAll(models);
				}
				// Rows where the user is both checker and creator can come back from this query
				// and from queryCreatedChecks; removeSelfChecks later drops every such row,
				// duplicates included.
				queryCreatedChecks();
			}
		});
	}

	private void queryProjectChecks() {
		// Same as queryCheckerChecks but limited to the project given to loadForProject; this
		// chain never loads team members, so teamUsers stays empty.
		String[] args = {projectUuid, AccountPrefs.getUserId(context), "1", "0"};
		DaoFactory.newQuerier(context).queryList(EtFinanceCheck.class,
				"select * from financeCheck where projectUuid=? and checkerId=? and status=?"
						+ " and recordStatus=?", args, true, new ResultCallback<List<EtFinanceCheck>>() {
					@Override
					public void onResult(List<EtFinanceCheck> models, ResultModel model) {
						checks.clear();
						if (model == null) {
							checks.addAll(models);
						}
						queryProjectCreatedChecks();
					}
				});
	}

	private void queryCreatedChecks() {
		// 查询自己创建的走账核对记录
		String sql = "select * from financeCheck where creatorId=? " +
				"and (status=? or status=? or status=?) and recordStatus=?";
		String[] args = {AccountPrefs.getUserId(context), "1", "0", "2", "0"};
		DaoFactory.newQuerier(context).queryList(EtFinanceCheck.class, sql, args,
				true, new ResultCallback<List<EtFinanceCheck>>() {

					@Override
					public void onResult(List<EtFinanceCheck> models, ResultModel model) {
						if (model == null) {
							// Appends instead of clearing so the checker checks loaded just before
							// are kept.
							checks.addAll(models);
						}
						queryReadRecords();
					}
				});
	}

	private void queryProjectCreatedChecks() {
		// 查询自己在该项目中创建的走账核对记录
		String sql = "select * from financeCheck where projectUuid=? and creatorId=? " +
				"and (status=? or status=? or status=?) and recordStatus=?";
		String[] args = {projectUuid, AccountPrefs.getUserId(context), "1", "0", "2", "0"};
		DaoFactory.newQuerier(context).queryList(EtFinanceCheck.class, sql, args,
				true, new ResultCallback<List<EtFinanceCheck>>() {

					@Override
					public void onResult(List<EtFinanceCheck> models, ResultModel model) {
						if (model == null) {
							checks.addAll(models);
						}
						queryReadRecords();
					}
				});
	}

	/**
	 * Loads every read record with no filter; removeStaleEntries matches them to items by table id
	 * and id.
	 */
	private void queryReadRecords() {
		// 读取 已读记录
		DaoFactory.newQuerier(context).queryList(EtMesgReadRecord.class,
				"select * from mesgReadRecord", null, true, new ResultCallback<List<EtMesgReadRecord>>() {

					@Override
					public void onResult(List<EtMesgReadRecord> models, ResultModel model) {
						readRecords.clear();
						if (model == null) {
							readRecords.addAll(models);
						}
						deliverResult();
					}
				});
	}

	private void queryTeamMembers(List<EtTeam> lst) {
		// 查询这些团队中的成员记录
		if (ListUtils.isNullOrEmpty(lst)) {
			queryUserTeamUsers();
		} else {
			// The team ids go into the SQL text through getSqlInQueryArg, while the args array
			// binds only the two member statuses.
			String sql = "select * from teamUser where teamId in " + Eu
					.getSqlInQueryArg(lst, "id") + " and (status=? or status=?)";
			String[] args = {
					"3", "1"};
			DaoFactory.newQuerier(context).queryList(EtTeamUser.class, sql, args, true, new ResultCallback<List<EtTeamUser>>() {
				@Override
				public void onResult(List<EtTeamUser> models, ResultModel model) {
					teamUsers.clear();
					if (model == null && !ListUtils.isNullOrEmpty(models)) {
						teamUsers.addAll(models);
						for (EtTeamUser tu : models) {
							LogUtils.debug("apply or quit mesg", tu.getUserId());
						}
					}
					queryUserTeamUsers();
				}
			});
		}
	}

	private void queryUserTeamUsers() {
		// 查询当前用户自己的团队成员记录
		String sql = "select * from teamUser where status=? and role=? and userId=?";
		String[] args = {"0", "2", AccountPrefs.getUserId(context)};
		DaoFactory.newQuerier(context).queryList(EtTeamUser.class, sql, args, true,
				new ResultCallback<List<EtTeamUser>>() {

					@Override
					public void onResult(List<EtTeamUser> models, ResultModel model) {
						if (model == null) {
							// Appends to the member rows from queryTeamMembers instead of
							// replacing them.
							teamUsers.addAll(models);
						}
						loadCheckerChecks();
					}
				});
	}

	/**
	 * The getters return the internal lists themselves, whose contents are cleared and refilled by
	 * the next load.
	 */
	public List<EtMesgReadRecord> getReadRecords() {
		return readRecords;
	}

	public List<EtFinanceCheck> getChecks() {
		return checks;
	}

	public List<EtTeamUser> getTeamUsers() {
		return teamUsers;
	}

	/**
	 * Clearing before the chain starts keeps the results of an earlier load from leaking into this
	 * one; the tag and callback replace those of the previous load.
	 */
	public void loadForUser(String tag, SyncCallback cb) {
		if (loading)
			return;
		loading = true;
		requestTag = tag;
		this.callback = cb;
		teamUsers.clear();
		checks.clear();
		mergedItems.clear();
		readRecords.clear();
		loadTeams();
	}

	public void loadForProject(String tag, String projectUuid, SyncCallback cb) {
		if (loading)
			return;
		loading = true;
		requestTag = tag;
		this.projectUuid = projectUuid;
		this.callback = cb;
		teamUsers.clear();
		checks.clear();
		mergedItems.clear();
		readRecords.clear();
		queryProjectChecks();
	}

	/**
	 * datas is the loader's own mergedItems list of EtFinanceCheck and EtTeamUser objects, newest
	 * first; deliverResult always passes null as resultModel.
	 */
	public interface SyncCallback {
		void onResult(String requestTag, List<Object> datas, ResultModel resultModel);
	}
}
