/*
 * Feeds reply texts to ByteResponseHandler.onSuccess and checks what reaches a recording ShowData:
 * a parsed ReturnCode with the extra text, or a message string. parse swaps single quotes for
 * double quotes so replies can be written inline. It then idles the main looper so the result is
 * delivered, and returns the first recorded entry. The last test goes through HttpURLConnToPost
 * and HttpService instead, for an unreachable server and for a null context.
 */
package com.mivanix.adsdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivanix.adsdk.TestServer;
import com.mivanix.adsdk.entity.ReturnCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ByteResponseHandlerTest {
    /**
     * setData adds two entries, the data and then exdata, while setMessage adds one. So index 0
     * holds the ReturnCode or the message, and index 1 the extra text.
     */
    private final List<Object> results = new ArrayList<>();
    private final ShowData<ReturnCode> showData = new ShowData<ReturnCode>() {
        @Override
        public Class<ReturnCode> getDataClass() {
            return ReturnCode.class;
        }

        @Override
        public void setMessage(String message) {
            results.add(message);
        }

        @Override
        public void setData(ReturnCode data, String exdata) {
            results.add(data);
            results.add(exdata);
        }
    };

    private Object parse(String reply) {
        ByteResponseHandler<ReturnCode> handler = new ByteResponseHandler<>(showData);
        handler.onSuccess(reply.replace("'", "\""));
        // The looper is idled so the handler's result is delivered before results is read.
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(0);
    }

    @Test
    public void aThirdPartyReplyKeepsTheCreativeAndTheBottomOneButNotTheDefaults() {
        // adTimeOut 2000 and respType 1 arrive as numbers but read back as strings.
        // isExistBottomCreative "0" reads as true, and listenStatus "0" as listening.
        ReturnCode code = (ReturnCode) parse("{'status':'0','adTimeOut':2000,'respType':1,'isExistBottomCreative':'0',"
                + "'thirdPartyCreative':{'type':'2','tagId':'t','exposureUrl':['a','b'],"
                + "'downloadListen':{'downloadStartListens':['s'],'downloadInstallListens':[]}},"
                + "'bottomCreative':{'type':'3','listenStatus':'0'},'defaultCreatives':[{'clickPath':'x'}]}");
        assertEquals("2000", code.getAdTimeOut());
        assertEquals("1", code.getRespType());
        assertTrue(code.isExistBottom());
        assertEquals("2", code.getThirdPartyCreative().getType());
        assertEquals(Arrays.asList("a", "b"), code.getThirdPartyCreative().getExposureUrl());
        assertEquals(Arrays.asList("s"), code.getThirdPartyCreative().getDownloadListen().getDownloadStartListens());
        assertTrue(code.getThirdPartyCreative().getDownloadListen().getDownloadInstallListens().isEmpty());
        // A listener list absent from the reply stays null, while an empty one becomes an empty
        // list.
        assertNull(code.getThirdPartyCreative().getDownloadListen().getDownloadPauseListens());
        assertEquals("3", code.getBottomCreative().getType());
        assertTrue(code.getBottomCreative().isListen());
        // With respType 1 the defaultCreatives array is dropped even though the reply has one.
        assertNull(code.getDefaultCreativeList());
    }

    @Test
    public void aDefaultReplyKeepsEachCreativeInOrder() {
        ReturnCode code = (ReturnCode) parse("{'status':'0','adTimeOut':'1','respType':'0','defaultCreatives':["
                + "{'clickPath':'p1','playOverListenUrls':['o']},{'clickPath':'p2','infoFlowType':'2'}]}");
        assertEquals(2, code.getDefaultCreativeList().size());
        assertEquals("p1", code.getDefaultCreativeList().get(0).getClickPath());
        assertEquals(Arrays.asList("o"), code.getDefaultCreativeList().get(0).getPlayOverListenUrls());
        assertEquals("2", code.getDefaultCreativeList().get(1).getInfoFlowType());
        assertNull(code.getThirdPartyCreative());
    }

    @Test
    public void aReplyWithoutStatusPassesTheRawTextOn() {
        // Without a status, setData gets null data and, as exdata, the raw text after the quote
        // swap.
        parse("{'respType':'0'}");
        assertNull(results.get(0));
        assertEquals("{\"respType\":\"0\"}", results.get(1));
    }

    @Test
    public void malformedRepliesAreJsonErrors() {
        // The four bad replies: text that is not JSON, a reply with only status and respType, an
        // exposureUrl given as a string instead of an array, and a creative given as a string
        // instead of an object.
        String[] replies = {
                "not json",
                "{'status':'0','respType':'0'}",
                "{'status':'0','adTimeOut':'1','respType':'1','thirdPartyCreative':{'exposureUrl':'one'}}",
                "{'status':'0','adTimeOut':'1','respType':'0','defaultCreatives':['x']}",
        };
        for (String reply : replies) {
            // Cleared so that parse's get(0) reads this reply's message rather than an earlier
            // one.
            results.clear();
            assertEquals(reply, "json error", parse(reply));
        }
    }

    @Test
    public void aFailedPostIsANetworkErrorAndNoContextMakesNoRequest() throws Exception {
        // Nothing is expected to listen on loopback port 1, so the post fails and the error
        // arrives asynchronously, hence the wait.
        new HttpURLConnToPost().toPost("{}", "http://127.0.0.1:1/sdk/bid.do", new ByteResponseHandler<>(showData));
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        assertEquals(Arrays.<Object>asList("net message error"), results);

        results.clear();
        // A null context is reported as no network straight away, without making a request.
        HttpService.getInstance().getADData(showData, "{}", null);
        assertEquals(Arrays.<Object>asList("network not connect"), results);
    }
}
