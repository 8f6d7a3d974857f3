/*
 * Mutable bean for one "projectSequence" record that stores a Long sequence for a userId and
 * projectUuid within a team. It is marked @TypeMarker, keeps a @ServerId id apart from a
 * @PrimaryKey uuid, tags syncStatus with @SyncStatusField, and builds toString through
 * DataConvert.entityToString.
 */
package me.renrofen.libdata.entity.project;

import java.io.Serializable;

import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.ServerId;
import me.renrofen.libdata.annotation.SyncStatusField;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.TypeMarker;
import me.renrofen.libdata.convert.DataConvert;

@TableName(name = "projectSequence")
@TypeMarker
public class EtProjectSequence implements Serializable{
	@ServerId
	private String id = null;
	@PrimaryKey
	private String uuid = null;
	private String teamId = null;
	/**
	 * userId and projectUuid are separate Strings with no check that either is non-null.
	 */
	private String userId = null;
	private String projectUuid = null;
	/**
	 * Boxed Long, so no sequence value is present until setSequence is called, and unboxing a null
	 * one into a long throws NullPointerException.
	 */
	private Long sequence = null;
	@SyncStatusField
	private Integer syncStatus = null;
	private Integer recordStatus = null;
	private Long createdAt = null;
	private Long updatedAt = null;

	public Long getCreatedAt() {
		return createdAt;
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

	public Long getSequence() {
		return sequence;
	}

	public Integer getSyncStatus() {
		return syncStatus;
	}

	public String getTeamId() {
		return teamId;
	}

	public Long getUpdatedAt() {
		return updatedAt;
	}

	public String getUserId() {
		return userId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setCreatedAt(Long createdAt) {
		this.createdAt = createdAt;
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

	/**
	 * Stores the given value unchanged: nothing here increments it, orders it or checks it against
	 * other rows.
	 */
	public void setSequence(Long sequence) {
		this.sequence = sequence;
	}

	public void setSyncStatus(Integer syncStatus) {
		this.syncStatus = syncStatus;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public void setUpdatedAt(Long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		return DataConvert.entityToString(this, false);
	}
}
