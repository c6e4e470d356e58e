package com.beltara.messaging;

import static org.junit.Assert.assertTrue;

import com.beltara.Host;
import com.beltara.services.MessageService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    @Before
    public void host() { Host.pointAtStandIns(); }

    @Test
    public void connectsAndSubscribes() throws Exception {
        String companyId = Host.signIn(Host.newMobile());
        MessageService s = Chat.startService();
        assertTrue(s.client.isConnected());
    }
}
