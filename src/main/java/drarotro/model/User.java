/*
 * Holds a user's account data in boxed and primitive fields with accessors, along with a nested
 * data field of the same type. Most members only store and return values. update is the one method
 * that changes data, scaling the three counter values by 1000 in place. The boxed Double and
 * Integer fields can be null, while the int fields default to 0.
 */
package drarotro.model;

/**
 * The signed-in user as the server sends it, also stored as JSON by UserInstance. As the body of
 * user/edit it sends the name, the profile, a new password or the push id.
 */
public class User {
    /**
     * This nested User has a getter but no setter, and the shown code never assigns it, so it
     * stays null unless something sets the field directly.
     */
    private User data;
    private String email;
    private String phone;
    private String password;
    private String user_pushId;
    private String user_share_id;
    private String create_at;
    /**
     * Boxed types can tell a missing value (null) apart from zero. A caller that unboxes one into
     * a double or int variable throws a NullPointerException when it is null.
     */
    private Double user_wallet;
    private Double user_invite_wallet;
    private Integer user_invites;
    private Integer user_purchased_invites;
    private Integer unreadMessages;
    private Profile user_profile;
    private String username;
    private String phone_number;
    private String user_id;
    private String user_avatar;
    /**
     * Primitive ints default to 0, so an absent value cannot be told apart from a real zero.
     */
    private int ranking;
    private int new_messages;
    private int counter;
    private int counter_status;
    private int all_invites;
    private int invited_counter;
    private String sms_code;
    private String avatar_link;
    /**
     * These counters are boxed so that update can skip any counter that was never set.
     */
    private Double counter_one;
    private Double counter_two;
    private Double counter_three;
    private String share_code;
    private String signal_token;

    public Double getCounter_one() {
        return counter_one;
    }

    public void setCounter_one(Double counter_one) {
        this.counter_one = counter_one;
    }

    public Double getCounter_two() {
        return counter_two;
    }

    public void setCounter_two(Double counter_two) {
        this.counter_two = counter_two;
    }

    public Double getCounter_three() {
        return counter_three;
    }

    public void setCounter_three(Double counter_three) {
        this.counter_three = counter_three;
    }

    public String getShare_code() {
        return share_code;
    }

    public void setShare_code(String share_code) {
        this.share_code = share_code;
    }

    public String getSignal_token() {
        return signal_token;
    }

    public void setSignal_token(String signal_token) {
        this.signal_token = signal_token;
    }

    /**
     * The no-argument constructor leaves every field at its default, while the other constructor
     * sets only avatar_link.
     */
    public User() {
    }

    public User getData() {
        return data;
    }

    /**
     * email and phone have getters but no setters in this class, so the shown code only ever reads
     * them.
     */
    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Takes the MD5 of the new password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * This class has no getter for user_pushId, so the value can be written here but is never read
     * by the shown code.
     */
    public void setUser_pushId(String user_pushId) {
        this.user_pushId = user_pushId;
    }

    public String getUser_share_id() {
        return user_share_id;
    }

    public String getCreate_at() {
        return create_at;
    }

    public Double getUser_wallet() {
        return user_wallet;
    }

    public Double getUser_invite_wallet() {
        return user_invite_wallet;
    }

    public Integer getUser_invites() {
        return user_invites;
    }

    public Integer getUser_purchased_invites() {
        return user_purchased_invites;
    }

    public Integer getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(Integer unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public Profile getUser_profile() {
        return user_profile;
    }

    public void setUser_profile(Profile user_profile) {
        this.user_profile = user_profile;
    }

    public User(String avatar_link) {
        this.avatar_link = avatar_link;
    }

    public String getAvatar_link() {
        return avatar_link;
    }

    public void setAvatar_link(String avatar_link) {
        this.avatar_link = avatar_link;
    }

    public int getInvited_counter() {
        return invited_counter;
    }

    public void setInvited_counter(int invited_counter) {
        this.invited_counter = invited_counter;
    }

    public int getAll_invites() {
        return all_invites;
    }

    public void setAll_invites(int all_invites) {
        this.all_invites = all_invites;
    }

    public int getCounter_status() {
        return counter_status;
    }

    public void setCounter_status(int counter_status) {
        this.counter_status = counter_status;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getNew_messages() {
        return new_messages;
    }

    public void setNew_messages(int new_messages) {
        this.new_messages = new_messages;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    /**
     * Multiplies each non-null counter by 1000 in place, so 2.5 becomes 2500.0. Calling it again
     * multiplies again, turning 2500.0 into 2500000.0, so a given object must be scaled only once.
     */
    public void update() {
        if (counter_one != null)
            counter_one = 1000 * counter_one;
        if (counter_two != null)
            counter_two = 1000 * counter_two;
        if (counter_three != null)
            counter_three = 1000 * counter_three;
    }
}
