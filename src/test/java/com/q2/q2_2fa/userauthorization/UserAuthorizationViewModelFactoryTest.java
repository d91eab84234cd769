/*
 * Plain JUnit, with no Robolectric runner. The factory is given a device description and a device
 * type and must pass both into the UserAuthorizationViewModel it creates. It must throw
 * IllegalArgumentException for any other ViewModel class.
 */
package com.q2.q2_2fa.userauthorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.ViewModel;

import org.junit.Test;

public class UserAuthorizationViewModelFactoryTest {
    /**
     * A ViewModel class the factory does not handle, used to trigger the refusal.
     */
    public static class OtherViewModel extends ViewModel {
    }

    @Test
    public void createsTheUserAuthorizationViewModelAndRefusesOthers() {
        UserAuthorizationViewModelFactory factory =
                new UserAuthorizationViewModelFactory("Pixel 8 in Chicago", "android");

        UserAuthorizationViewModel viewModel = factory.create(UserAuthorizationViewModel.class);

        assertEquals("Pixel 8 in Chicago", viewModel.getDeviceDescription());
        assertEquals("android", viewModel.getAuthenticatingDeviceType());
        assertThrows(IllegalArgumentException.class, () -> factory.create(OtherViewModel.class));
    }
}
