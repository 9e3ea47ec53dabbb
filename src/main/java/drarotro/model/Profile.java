/*
 * Holds a user's editable details as plain strings, with boolean helpers that test sex and
 * marriage against their fixed values.
 */
package drarotro.model;

/**
 * The editable details of a user. sex is "male" or "female" and marriage is "single", "married"
 * or "divorced"; either may be null when not given.
 */
public class Profile {

    private String sex;
    private String marriage;
    private String birthday;
    private String bio;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Compares from the literal's side, so a null sex gives false instead of throwing; the
     * marriage helpers do the same, and all three are false while marriage is null.
     */
    public boolean isMale() {
        return "male".equals(sex);
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public boolean isSingle() {
        return "single".equals(marriage);
    }

    public boolean isMarriage() {
        return "married".equals(marriage);
    }

    public boolean isDivorced() {
        return "divorced".equals(marriage);
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

}
