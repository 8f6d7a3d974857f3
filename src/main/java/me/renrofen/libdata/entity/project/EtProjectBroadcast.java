/*
 * Mutable bean for one "projectBroadcast" record holding a content String with its team, creator
 * and projectUuid, keyed by a String id marked @PrimaryKey; it has no uuid or sync status field,
 * and toString builds its text through DataConvert.entityToString.
 */
package me.renrofen.libdata.entity.project;

import java.io.Serializable;

import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.convert.DataConvert;

@TableName(name = "projectBroadcast")
public class EtProjectBroadcast implements Serializable{
	@PrimaryKey
	private String id=null;
	private String teamId=null;
	private String creatorId=null;
	private String projectUuid=null;
	/**
	 * Any length, or null, is accepted, since setContent does a plain assignment.
	 */
	private String content=null;
	private Integer recordStatus=null;
	private Long createdAt=null;
	private Long updatedAt=null;

	public String getContent() {
		return content;
	}

	public Long getCreatedAt() {
		return createdAt;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public String getId() {
		return id;
	}

	public String getProjectUuid() {
		return projectUuid;
	}

	public Integer getRecordStatus() {
		return recordStatus;
	}

	public String getTeamId() {
		return teamId;
	}

	public Long getUpdatedAt() {
		return updatedAt;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatedAt(Long createdAt) {
		this.createdAt = createdAt;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setProjectUuid(String projectUuid) {
		this.projectUuid = projectUuid;
	}

	public void setRecordStatus(Integer recordStatus) {
		this.recordStatus = recordStatus;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public void setUpdatedAt(Long updatedAt) {
		this.updatedAt = updatedAt;
	}

	@Override
	public String toString() {
		// Passes false, the same flag the other project entities use.
		return DataConvert.entityToString(this, false);
	}
}
