/*
 * Static helpers for team invitations and new team records. A team id travels as text ending in
 * TEAM_PATH followed by the id: createQrCode builds that text and renders it as a QR bitmap, while
 * isValidTeamPath and extractTeamId check scanned text and recover the id from it. The remaining
 * methods map status codes to display text from resources and build default team, member and
 * broadcast objects.
 */
package me.renrofen.finance.data;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Map;

import me.renrofen.finance.R;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamBroadcast;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libutil.DateUtils;
import me.renrofen.libutil.TimeUtils;

public class TeamHelper {
	public static final String TEAM_PATH = "/xgteam/";

	/**
	 * Only the part after the last occurrence of TEAM_PATH counts: for "a/xgteam/42" the remainder
	 * is "42" and the result is true, while "a/xgteam/" leaves an empty remainder and gives false.
	 */
	public static boolean isValidTeamPath(String info) {
		if (info == null)
			return false;

		if (info.length() == 0)
			return false;

		int idx = info.lastIndexOf(TEAM_PATH);
		if (idx < 0)
			return false;

		info = info.substring(idx + TEAM_PATH.length(), info.length());
		if (info.length() == 0)
			return false;
		return true;
	}

	/**
	 * Returns non-null exactly when isValidTeamPath would return true for the same text; info must
	 * not be null, since lastIndexOf is called on it without a check.
	 */
	public static String extractTeamId(String info) {
		int idx = info.lastIndexOf(TEAM_PATH);
		if (idx >= 0) {
			info = info.substring(idx + TEAM_PATH.length(), info.length());
			if (info.length() > 0) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Both encoder failures end in null: a WriterException is printed and leaves ret null, and an
	 * IllegalArgumentException returns null directly. The bitmap is dimension by dimension pixels,
	 * and the text is encoded as UTF-8, so "42" becomes "/xgteam/42" inside the code.
	 */
	public static Bitmap createQrCode(String info, int dimension) {
		Bitmap ret = null;

		info = TEAM_PATH + info;
		com.google.zxing.MultiFormatWriter writer = new com.google.zxing.MultiFormatWriter();
		Map<com.google.zxing.EncodeHintType, java.lang.Object> hints = new Hashtable<>();
		hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
		com.google.zxing.common.BitMatrix bm;
		try {
			bm = writer.encode(
					info, com.google.zxing.BarcodeFormat.QR_CODE, dimension, dimension, hints);
			com.journeyapps.barcodescanner.BarcodeEncoder barcodeEncoder = new com.journeyapps.barcodescanner.BarcodeEncoder();
			ret = barcodeEncoder.createBitmap(bm);
		} catch (com.google.zxing.WriterException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException iae) {
			return null;
		}
		return ret;
	}

	/**
	 * Scans two parallel resource arrays and returns the text at the first index whose code
	 * matches, or an empty string when no code matches.
	 */
	public static String getTeamStatusText(Context context, int statusCode) {
		String ret = "";
		int[] statusCodes = context.getResources().getIntArray(R.array.teamStatusValue);
		String[] statusTexts = context.getResources().getStringArray(R.array.teamStatusDiscribe);
		for (int i=0; i<statusCodes.length; i++) {
			if (statusCodes[i] == statusCode) {
				ret = statusTexts[i];
				break;
			}
		}
		return ret;
	}

	/**
	 * Builds the creator's member row; it sets no team id, so the row is not tied to any team
	 * here.
	 */
	public static EtTeamUser createTeamUser(String userId) {
		EtTeamUser teamUser = new EtTeamUser();
		teamUser.setUserId(userId);
		teamUser.setStatus(Ec.TeamMemberStatus.Inside);
		teamUser.setRole(Ec.TeamMemberRole.Creator);
		teamUser.setSequence(TimeUtils.nowScaled());
		return teamUser;
	}

	public static EtTeam createTeam(String creatorId, String name, Context context) {
		EtTeam team = new EtTeam();
		team.setCreatorId(creatorId);
		team.setName(name);
		team.setIntro(context.getString(R.string.team_default_intro));
		team.setMaxMembers(5);
		// 服务有效期为一年（365 天）
		team.setServiceExpireTime(DateUtils.formatDateTime(System.currentTimeMillis() + 31536000000L));
		team.setPrivacy(1);
		team.setStatus(19);
		return team;
	}

	public static EtTeamBroadcast createTeamBroadcast(String creatorId, String name, Context context) {
		EtTeamBroadcast broadcast = new EtTeamBroadcast();
		broadcast.setCreatorId(creatorId);
		broadcast.setContent(context.getString(R.string.team_default_broadcast, name));
		broadcast.setRecordStatus(Ec.RecordStatus.Normal);
		return broadcast;
	}
}
