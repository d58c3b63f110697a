package com.taldatec.platform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoginSmokeTest extends SdkTestBase {
    @Test
    public void logsIn() throws Exception {
        PlatformServer_Account();
    }

    void PlatformServer_Account() throws Exception {
        standin.PlatformServer.Account a = initAndLogin("player1");
        assertEquals("[initFinish, login player1 " + a.passportId + "]", events.toString());
    }
}
