/*
 * Mutable bean for one "projectConfig" record holding a configKey and configValue pair scoped by
 * team, projectUuid and soft code. Like EtProject it is marked @TypeMarker, keeps a @ServerId id
 * apart from a @PrimaryKey uuid and has a @SyncStatusField syncStatus; toString delegates to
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

@TableName(name = "projectConfig")
@TypeMarker
public class EtProjectConfig implements Serializable{
	/**
	 * id stays null until setId is called; the uuid key does not depend on it.
	 */
	@ServerId
	private String id = null;
	@PrimaryKey
	private String uuid = null;
	private String teamId = null;
	private String projectUuid = null;
	/**
	 * Integer, so an unset soft code reads as null rather than 0.
	 */
	private Integer softCode = null;
	/**
	 * Key and value are both plain Strings; this class keeps no rule that configKey is unique per
	 * project.
	 */
	private String configKey = null;
	/**
	 * A value of any kind is stored as text, so a caller holding a number or flag must turn it
	 * into a String before calling setConfigValue.
	 */
	private String configValue = null;
	@SyncStatusField
	private Integer syncStatus = null;
	private Integer recordStatus = null;
	private Long createdAt = null;
	private Long updatedAt = null;

	public String getConfigKey() {
		return configKey;
	}

	public String getConfigValue() {
		return configValue;
	}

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

	public Integer getSoftCode() {
		return softCode;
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

	public String getUuid() {
		return uuid;
	}

	public void setConfigKey(String configKey) {
		this.configKey = configKey;
	}

	public void setConfigValue(String configValue) {
		this.configValue = configValue;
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

	public void setSoftCode(Integer softCode) {
		this.softCode = softCode;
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

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		return DataConvert.entityToString(this, false);
	}
}
