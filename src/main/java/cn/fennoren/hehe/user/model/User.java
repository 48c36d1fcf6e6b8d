package cn.fennoren.hehe.user.model;

import com.zalrorio.capp.database.annotate.Id;
import com.zalrorio.capp.database.annotate.Table;

/**
 * A backend user as UserEngine keeps it in memory and in the local database.
 */
@Table("User")
public class User {

	@Id
	private String objectId;
	private String username;
	private String nickname;
	private String avatarWeixin;
	private String avatarWeibo;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarWeixin() {
		return avatarWeixin;
	}

	public void setAvatarWeixin(String avatarWeixin) {
		this.avatarWeixin = avatarWeixin;
	}

	public String getAvatarWeibo() {
		return avatarWeibo;
	}

	public void setAvatarWeibo(String avatarWeibo) {
		this.avatarWeibo = avatarWeibo;
	}

	/**
	 * Every backend user has a username, so a user without one holds only its id and has not
	 * come from the backend yet.
	 */
	public boolean isLoading() {
		return username == null;
	}
}
