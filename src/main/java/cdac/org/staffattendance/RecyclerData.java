/*
 * A plain holder for the text fields of one list row. Only the user name, title, description and
 * date have setters. Name, mobile, school name, block name and status have getters only, so on any
 * object of this class they stay null.
 */
package cdac.org.staffattendance;

public class RecyclerData {

    /**
     * DpeoDesk fills these four from the JSON keys username, title, description and creationdate.
     */
    private String userName, title, description, date;
    private String name, mobile, schoolName, blockName, status;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getBlockName() {
        return blockName;
    }

    public String getStatus() {
        return status;
    }
}
