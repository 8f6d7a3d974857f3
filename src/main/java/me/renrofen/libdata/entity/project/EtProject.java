/*
 * Mutable bean for one "project" record, marked @TypeMarker, with two identifiers: a String id
 * tagged @ServerId and a String uuid tagged @PrimaryKey, plus a syncStatus field tagged
 * @SyncStatusField. Getters and setters only move values in and out, and toString hands the whole
 * object to DataConvert.entityToString to build its text.
 */
package me.renrofen.libdata.entity.project;

import java.io.Serializable;

import me.renrofen.libdata.annotation.PrimaryKey;
import me.renrofen.libdata.annotation.ServerId;
import me.renrofen.libdata.annotation.SyncStatusField;
import me.renrofen.libdata.annotation.TableName;
import me.renrofen.libdata.annotation.TypeMarker;
import me.renrofen.libdata.convert.DataConvert;

@TableName(name = "project")
@TypeMarker
public class EtProject implements Serializable{
	/**
	 * id and uuid are separate fields, and setting one never fills in the other.
	 */
	@ServerId
	private String id = null;
	@PrimaryKey
	private String uuid = null;
	private String teamId = null;
	private String creatorId = null;
	private String name = null;
	private String intro = null;
	private String color = null;
	private Integer privacy = null;
	private Integer status = null;
	@SyncStatusField
	private Integer syncStatus = null;
	private Integer recordStatus = null;
	private Long createdAt = null;
	private Long updatedAt = null;

	public String getColor() {
		return color;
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

	public String getIntro() {
		return intro;
	}

	public String getName() {
		return name;
	}

	public Integer getPrivacy() {
		return privacy;
	}

	public Integer getRecordStatus() {
		return recordStatus;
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

	public String getUuid() {
		return uuid;
	}

	public void setColor(String color) {
		this.color = color;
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

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrivacy(Integer privacy) {
		this.privacy = privacy;
	}

	public void setRecordStatus(Integer recordStatus) {
		this.recordStatus = recordStatus;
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

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		// Delegates with false as the second argument; the same call appears in the toString of
		// each project entity.
		return DataConvert.entityToString(this, false);
	}
}
