/*
 * Carries a signed-in user's id and name, either possibly null, and writes them to a parcel as two
 * strings.
 */
package login;

import android.os.Parcel;
import android.os.Parcelable;

/** The result of a sign-in: who signed in. */
public class LoginResponse implements Parcelable {

    public static final Creator<LoginResponse> CREATOR = new Creator<LoginResponse>() {
        @Override
        public LoginResponse createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes, userId then username; changing the order on
            // either side swaps the fields.
            return new LoginResponse(in.readString(), in.readString());
        }

        @Override
        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };

    private final String userId;
    private final String username;

    public LoginResponse(String userId, String username) {
        this.userId = userId;
        this.username = username;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(username);
    }
}
