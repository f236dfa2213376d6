/*
 * Holds a file status URL and a session id, both starting as empty strings, each with a getter and
 * a setter.
 */
package jp.co.beltelio.np.entity;

public class RegistrationFileTask {
	private String fileStatusURL = "";

	private String sessionId = "";

	public String getFileStatusURL() {
		return fileStatusURL;
	}

	public void setFileStatusURL(String fileStatusURL) {
		this.fileStatusURL = fileStatusURL;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
