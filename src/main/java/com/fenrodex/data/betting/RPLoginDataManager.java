/*
 * Keeps the app's login state for one account service in a single shared object and fetches it
 * with a form POST. loginToRP remembers the username, raises loginInProgress and hands the
 * credentials to DataManager.postDataToUrl under this manager's event type. When a DataEvent
 * reaches handleEvent, the first RPLoginInfo in its list sets logged, hasPricewiseAccess and
 * loggedUserName. handleEvent and cancel both lower loginInProgress, and logout resets the state
 * and clears cookies on the shared HttpClient.
 */
package com.fenrodex.data.betting;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.RPLoginInfo;
import com.fenrodex.config.ConfigurationManager;
import com.fenrodex.data.AbstractDataManager;
import com.fenrodex.data.DataManager;
import com.fenrodex.http.HttpClient;
import com.fenrodex.task.DataEvent;
import com.fenrodex.xml.RPXMLHandler;
import com.fenrodex.xml.handler.LoginXMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Class for extending Data Manager for RP Login.
 */
public class RPLoginDataManager extends AbstractDataManager {

    /**
     * Created lazily by getInstance; the constructor is private, so every caller shares this one
     * object and its login state.
     */
    private static RPLoginDataManager instance = null;

    private boolean logged = false;

    private String loggedUserName;

    /**
     * Username of the request in flight, copied into loggedUserName only when the reply reports
     * success.
     */
    private String tryLoginUserName;

    private boolean hasPricewiseAccess = false;

    private boolean saveUserName = false;

    /**
     * Raised by loginToRP and lowered only at the end of handleEvent or in cancel.
     */
    private boolean loginInProgress = false;

    private RPLoginDataManager() {
    }

    /**
     * This function gets an instance of RPLoginDataManager.
     *
     * @return instance of RPLoginDataManager.
     */
    public static synchronized RPLoginDataManager getInstance() {
        // The method is synchronized, so two threads calling it first at the same time still
        // create only one instance.
        if (instance == null) {
            instance = new RPLoginDataManager();
        }

        return instance;
    }

    @Override
    public void loadData() {
        try {
            throw new Exception("Unsupported operation");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void handleEvent(DataEvent data) {
        // With null data or an empty list the previous login state is kept, but the event is still
        // passed on and the in-progress flag is cleared.
        if (data.getData() != null) {
            @SuppressWarnings("unchecked")
            List<IRPBOObject> resultList = (List<IRPBOObject>) data.getData();
            if (resultList.size() > 0) {
                // Only the first element is read, and it must be an RPLoginInfo or the cast throws
                // ClassCastException.
                RPLoginInfo result = (RPLoginInfo) resultList.get(0);
                // The reply encodes flags as integers where only 1 means true; 0 or any other
                // value gives false.
                setLogged(result.getIsSuccessful() == 1);
                setHasPricewiseAccess(result.getHasAccessToPricewise() == 1);

                if (isLogged()) {
                    loggedUserName = tryLoginUserName;
                } else {
                    loggedUserName = null;
                }
            }
        }
        // Runs after the fields are updated, so whatever super.handleEvent triggers sees the new
        // state, while loginInProgress still reads true until the next line.
        super.handleEvent(data);
        loginInProgress = false;
    }

    /**
     * This function loads data via post method.
     * @param parameters {@link List}
     */
    public void loadData(List<NameValuePair> parameters) {
        // A failure to post is only printed, and the loginInProgress flag set by loginToRP stays
        // raised.
        try {
            DataManager.getInstance().postDataToUrl(this,
                    this.getEventType(),
                    parameters);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        loginInProgress = false;
    }

    /**
     * This function send request to RP server to verify currently entered credentials.
     *
     * @param login needed username.
     * @param passw needed password.
     */
    public void loginToRP(String login, String passw) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // Sent as form fields named login and password.
        parameters.add(new BasicNameValuePair("login", login));
        parameters.add(new BasicNameValuePair("password", passw));
        // Stored before the request goes out so handleEvent can promote it to loggedUserName on
        // success.
        tryLoginUserName = login;
        loginInProgress = true;
        loadData(parameters);
    }

    @Override
    public String getDataURL() {
        return ConfigurationManager.getInstance().getLoginUrl();
    }

    @Override
    public List<IRPBOObject> getObjectsList() {
        return null;
    }

    @Override
    public int getEventType() {
        return DataEvent.GET_AUTHENTICATE_RP_ACCOUNT;
    }

    @Override
    public RPXMLHandler getXMLHandler() {
        return new LoginXMLHandler();
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public String getLoggedUserName() {
        return loggedUserName;
    }

    public void setLoggedUserName(String loggedUserName) {
        this.loggedUserName = loggedUserName;
    }

    public boolean isHasPricewiseAccess() {
        return hasPricewiseAccess;
    }

    public void setHasPricewiseAccess(boolean hasPricewiseAccess) {
        this.hasPricewiseAccess = hasPricewiseAccess;
    }

    public boolean isSaveUserName() {
        return saveUserName;
    }

    public void setSaveUserName(boolean saveUserName) {
        this.saveUserName = saveUserName;
    }

    /**
     * Logs the user out and clears the HTTP cookies.
     */
    public void logout() {
        // tryLoginUserName, saveUserName and loginInProgress are left as they are.
        setLogged(false);
        setLoggedUserName(null);
        setHasPricewiseAccess(false);
        HttpClient httpclient = HttpClient.getInstance();
        httpclient.clearCookies();
    }

    public String getTryLoginUserName() {
        return tryLoginUserName;
    }

    public void setTryLoginUserName(String tryLoginUserName) {
        this.tryLoginUserName = tryLoginUserName;
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    public void setLoginInProgress(boolean loginInProgress) {
        this.loginInProgress = loginInProgress;
    }

}
