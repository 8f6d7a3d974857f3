/*
 * Mutable bean for one "projectUser" record that joins a userId to a projectUuid with Integer role
 * and status codes. It is marked @TypeMarker, keeps a @ServerId id apart from a @PrimaryKey uuid,
 * tags syncStatus with @SyncStatusField, and prints itself through DataConvert.entityToString.
 */
package me.renrofen.libdata.entity.project;

import java.io.Serializable;

import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.ServerId;
import me.renrofen.libdata.annotation.SyncStatusField;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.TypeMarker;
import me.renrofen.libdata.convert.DataConvert;

@TableName(name = "projectUser")
@TypeMarker
public class EtProjectUser implements Serializable{
	/**
	 * Both id and uuid start null; a new instance has neither identifier until a setter fills it.
	 */
	@ServerId
	private String id = null;
	@PrimaryKey
	private String uuid = null;
	private String teamId = null;
	private String userId = null;
	private String projectUuid = null;
	/**
	 * Integer code with no range check; any value, or null, passes through setRole unchanged.
	 */
	private Integer role = null;
	/**
	 * status, syncStatus and recordStatus are three independent Integer fields; writing one leaves
	 * the other two as they were.
	 */
	private Integer status = null;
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

	public Integer getRole() {
		return role;
	}

	public Integer getStatus() {
		return status;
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
	 * Plain assignment, so role can be cleared back to null.
	 */
	public void setRole(Integer role) {
		this.role = role;
	}

	public void setStatus(Integer status) {
		this.status = status;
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
