/*
 * Holds a parsed login reply: a status code, a message, a token and a data block that bundles the
 * user with team records. The accessors only store and return values, with no checks, so any field
 * left unset stays null.
 */
package me.renrofen.libdata.server.response;

import java.util.List;

import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import me.renrofen.libdata.entity.userteam.EtUser;

public class ResponseLogin {

    /**
     * A boxed Integer, so a reply without a status leaves null rather than 0.
     */
    private Integer status;
    private String msg;
    private String token;
    private UserAndTeam data;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserAndTeam getData() {
        return data;
    }

    public void setData(UserAndTeam data) {
        this.data = data;
    }
    /**
     * Groups one user with the teams list and the team-user records; setters keep the given list
     * references rather than copies.
     */
    public static class UserAndTeam {

        private EtUser user;
        // 团队列表
        private List<EtTeam> team;

        private List<EtTeamUser> teamUser;

        public EtUser getUser() {
            return user;
        }

        public void setUser(EtUser user) {
            this.user = user;
        }

        public List<EtTeam> getTeam() {
            return team;
        }

        public void setTeam(List<EtTeam> team) {
            this.team = team;
        }

        public List<EtTeamUser> getTeamUser() {
            return teamUser;
        }

        public void setTeamUser(List<EtTeamUser> teamUser) {
            this.teamUser = teamUser;
        }

    }
}
