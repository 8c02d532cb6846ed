/*
 * Exercises the bundled set-top box SDK under Robolectric through the entry points its own callers
 * use: request config lookups, proxy and data-access replies, network type detection, LAN device
 * reports, error code arithmetic, result parsing, zip round trips, download task JSON, lyric
 * parsing and a repeat download. Replies that the SDK sends to a Handler are gathered by collect,
 * which copies each message into a list on the main looper. waitForMessage then polls that list,
 * sleeping and idling the looper, because some answers come from another thread.
 * HomeCloudInterface.reset runs before each test.
 */
package com.talletia.iptvclient.android.androidsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.homecloud.HomeCloudInterface;
import com.talletia.androidsdk.datasharing.LANDeviceDataSharingMgr;
import com.talletia.androidsdk.datasharing.bean.LANDevListRsp;
import com.talletia.androidsdk.http.download.HttpDownloadHelper;
import com.talletia.androidsdk.iptvclient.config.RequestConfigParser;
import com.talletia.androidsdk.iptvclient.config.bean.ClientRequest;
import com.talletia.androidsdk.lrc.LrcMgr;
import com.talletia.androidsdk.lrc.bean.Lrc;
import com.talletia.androidsdk.lrc.bean.LrcInfoReq;
import com.talletia.androidsdk.lrc.view.LrcView;
import com.talletia.androidsdk.util.ZipUtil;
import com.talletia.iptvclient.android.androidsdk.common.HttpHelper;
import com.talletia.iptvclient.android.androidsdk.common.HttpUtil;
import com.talletia.iptvclient.android.androidsdk.operation.common.BaseRequest;
import com.talletia.iptvclient.android.androidsdk.operation.common.BaseResponse;
import com.talletia.iptvclient.android.androidsdk.operation.common.ErrCode;
import com.talletia.iptvclient.android.androidsdk.operation.common.MessageData;
import com.talletia.iptvclient.android.androidsdk.operation.common.ResultParser;
import com.talletia.iptvclient.android.androidsdk.operation.datasource.IPTVDataAccesser;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.HttpProxyManager;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.IHttpProxyCallbackImpl;
import com.talletia.iptvclient.android.androidsdk.player.download.DownloadJsonToolHttp;
import com.talletia.iptvclient.android.androidsdk.player.download.DownloadTaskBeanHttp;
import com.talletia.iptvclient.android.androidsdk.player.download.DownloadTaskMgrHttp;
import com.talletia.standins.UpdateServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the bundled set-top box SDK rests on, through its own callers. */
@RunWith(RobolectricTestRunner.class)
public class BundledSdkTest
{
    @Before
    public void clear()
    {
        HomeCloudInterface.reset();
    }

    @Test
    public void requestConfigGivesTheEntriesTheLoginAsksFor()
    {
        // Message codes are looked up as decimal strings; entry 1050 keeps the "{ipadd:port}"
        // placeholder at the start of its URL, and its method and timeout are compared as stored.
        ClientRequest heartbeat = RequestConfigParser.getInstance().getRequestCofig(String.valueOf(1050));
        assertTrue(heartbeat.getServerUrl(), heartbeat.getServerUrl().startsWith("http://{ipadd:port}/"));
        assertEquals("Post", heartbeat.getRequestMethod());
        assertEquals(10, heartbeat.getConnectTimeout());
        // Each of these codes must have an entry in the config, or the assertion names the missing
        // id.
        for (int id : new int[] {1060, 1061, 1063, 1075, 1080, 1089, 1099, 1161, 1163, 1175, 1214, 1261, 1263})
        {
            assertTrue("entry " + id, RequestConfigParser.getInstance().getRequestCofig(Integer.toString(id)) != null);
        }
        // An unknown key gives null rather than an exception.
        assertNull(RequestConfigParser.getInstance().getRequestCofig("-1"));
    }

    @Test
    public void deleteMusicIsAnsweredAsADelete()
    {
        List<Message> answers = new ArrayList<Message>();
        // Replies from the manager reach the test only through the collecting handler on the main
        // looper.
        HttpProxyManager mgr = new HttpProxyManager("DownloadTaskMgr", collect(answers));
        mgr.deleteMusic(Arrays.asList("f1", "f2"));
        // the box answers from its own thread
        waitForMessage(answers);
        // Destroyed only once the answer is in the list, so the reply is not lost.
        mgr.destory();
        assertEquals(1, answers.size());
        // A delete request gets exactly one reply, with message code 10302.
        assertEquals(10302, answers.get(0).what);
    }

    private static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            // Sets the interrupt flag again so it stays visible; waitForMessage simply goes on
            // polling.
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void mobileNetworkStaysMobile()
    {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the setting is stored before init runs.
        ctx.getSharedPreferences("DownloadSetting", Context.MODE_PRIVATE).edit().putBoolean("moduleOn", false).commit();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection too, so the result holds whether the manager goes by
        // the type number or by the name "mobile".
        ReflectionHelpers.setField(mobile, "mTypeName", "mobile");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        DownloadTaskMgrHttp mgr = DownloadTaskMgrHttp.getInstance();
        mgr.init(ctx);
        // Called after init, which has to be given the context first.
        mgr.initNetworkStatus();
        assertEquals(DownloadTaskMgrHttp.NET_MOBILE, mgr.getNetworkStatus());
    }

    @Test
    public void reportedDeviceKeepsItsOwnDownloadAbility()
    {
        // One home-cloud box with storage that does not download: it is listed, but not as a download device.
        LANDevListRsp report = new Gson().fromJson("{\"devcount\":\"1\",\"hcability\":[\"1\"],"
                + "\"storageability\":[\"1\"],\"downloadability\":[\"0\"],\"devicename\":[\"box\"],"
                + "\"ipaddr\":[\"127.0.0.1\"],\"hcid\":[\"hc1\"],\"hcabilityport\":[\"1\"],"
                + "\"hcdownloadport\":[\"2\"],\"devusedstatus\":[\"1\"]}", LANDevListRsp.class);
        LANDeviceDataSharingMgr mgr = new LANDeviceDataSharingMgr();
        mgr.LANDeviceUpdateReport(report);
        // The device's own "0" must survive into the full list, the last-used device and the local
        // device alike.
        assertEquals("0", mgr.getHCAbilityDeviceLst().get(0).getDownloadablility());
        assertEquals("0", mgr.getLastUsedHCAbilityDevice().getDownloadablility());
        assertEquals("0", mgr.getLocalHCAbilityDevice().getDownloadablility());
        // With downloadability "0" the box is left out of the download device list.
        assertTrue(mgr.getDownlaodAbilityDeviceLst().isEmpty());
    }

    @Test
    public void errorCodesComposeAsTheLoginSpellsThem()
    {
        // SDKLoginMgr answers "1710000001" for bad parameters and builds the same code elsewhere.
        assertEquals(1710000001, ErrCode.getErrCode(1700000000, 1000, 1));
        assertEquals(10600099, ErrCode.getErrCode(1060, 99));
    }

    @Test
    public void answersThatAreNotJsonComeAsRawData()
    {
        // TokenUpdateMgr reads an HTML answer from the first row's "RawData".
        BaseResponse rsp = ResultParser.parseResult("<html>token</html>", null, new ClientRequest());
        assertEquals("<html>token</html>", rsp.getResponseDataList().get(0).get("RawData"));
        // The key list ["a"] filters each row, so the row built from {"a":1,"b":2} keeps one
        // field; ReturnCode -1001 becomes the result code.
        BaseResponse json = ResultParser.parseResult("{\"ReturnCode\":-1001,\"list\":[{\"a\":1,\"b\":2}]}",
                Arrays.asList("a"), new ClientRequest());
        assertEquals(-1001, json.getResultCode());
        assertEquals(1, json.getResponseDataList().get(0).size());
        // The space and the non-ASCII character are percent-encoded as UTF-8, while "/", "?" and
        // "=" stay as they are.
        assertEquals("http://h/a%20b/%E6%AD%8C?x=1", HttpDownloadHelper.encodeURL("http://h/a b/歌?x=1", "UTF-8"));
    }

    @Test
    public void zipKeepsFoldersAndUnzipsThemBack() throws Exception
    {
        // Two files of one name in two folders; then a folder that holds only an empty folder.
        File src = Files.createTempDirectory("zipsrc").toFile();
        write(new File(src, "a/x.txt"), "1");
        write(new File(src, "b/x.txt"), "2");
        File out = Files.createTempDirectory("zipout").toFile();
        // Both files are named x.txt, so the archive must keep their folders or one would
        // overwrite the other on unzip.
        ZipUtil.zip(src.getPath(), new File(out, "logs.zip").getPath());
        ZipUtil.unzip(new File(out, "logs.zip").getPath(), new File(out, "back").getPath());
        assertEquals("1", new String(Files.readAllBytes(new File(out, "back/a/x.txt").toPath()), "UTF-8"));
        assertEquals("2", new String(Files.readAllBytes(new File(out, "back/b/x.txt").toPath()), "UTF-8"));
        File empty = Files.createTempDirectory("zipempty").toFile();
        assertTrue(new File(empty, "only/empty").mkdirs());
        // A tree holding no files checks that empty folders are written into the archive and
        // restored.
        ZipUtil.zip(empty.getPath(), new File(out, "empty.zip").getPath());
        ZipUtil.unzip(new File(out, "empty.zip").getPath(), new File(out, "emptyback").getPath());
        assertTrue(new File(out, "emptyback/only/empty").isDirectory());
    }

    private static void write(File file, String text) throws Exception
    {
        // The result of mkdirs is not checked, since the parent may already exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** What the handler is sent on the main looper, kept as copies (a handled Message is recycled). */
    private static Handler collect(final List<Message> into)
    {
        return new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                into.add(Message.obtain(msg));
            }
        };
    }

    private static void waitForMessage(List<Message> answers)
    {
        // At most 500 rounds of 20 ms, about 10 s, then it returns even if nothing came; the
        // caller's assertions report the failure.
        for (int i = 0; i < 500 && answers.isEmpty(); i++)
        {
            sleep(20);
            // Runs the handler posts that the SDK thread has queued on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void requestThatCannotConnectIsStillAnswered() throws Exception
    {
        int port;
        // Binding port 0 picks a free port; closing it leaves nothing listening there, so the
        // request is refused.
        try (ServerSocket closed = new ServerSocket(0))
        {
            port = closed.getLocalPort();
        }
        List<Message> answers = new ArrayList<Message>();
        BaseRequest heartbeat = new BaseRequest();
        heartbeat.setMsgCode(1050);
        heartbeat.getRequestParamsMap().put("ServerUrl", "http://127.0.0.1:" + port + "/EPG/interface/heartbeat");
        // query returns 0 at once; the failed connection arrives later as a message whose result
        // code is 4.
        assertEquals(0, new IPTVDataAccesser(collect(answers)).query(heartbeat, null));
        waitForMessage(answers);
        assertEquals(4, ((MessageData) answers.get(0).obj).getResponse().getResultCode());
    }

    @Test
    public void savedDownloadTaskKeepsItsCastAndDescription()
    {
        DownloadTaskBeanHttp task = new DownloadTaskBeanHttp();
        task.setTaskID("v1");
        task.setActors("A;B");
        task.setDirctor("C");
        task.setDescription("A film");
        // Round trip through the JSON string, as a saved task would be read back.
        DownloadTaskBeanHttp back = DownloadJsonToolHttp.getBeanFromStr(DownloadJsonToolHttp.getJsonStrFromBean(task));
        assertEquals("A;B", back.getActors());
        assertEquals("C", back.getDirctor());
        assertEquals("A film", back.getDescription());
    }

    @Test
    public void downloadReportKeepsSizesOverTwoGigabytes()
    {
        List<Message> answers = new ArrayList<Message>();
        // The manager is created first so that the callback's message has a handler to reach.
        HttpProxyManager mgr = new HttpProxyManager("DownloadTaskMgr", collect(answers));
        // 3000000000 is above Integer.MAX_VALUE (2147483647), and the fractional 2500000000.5 has
        // to come back as the long 2500000000.
        new IHttpProxyCallbackImpl().CallBackInfo(50031, "{\"seq\":\"1\",\"returncode\":0,\"totalcount\":\"1\","
                + "\"videohead\":[\"h\"],\"videoid\":[\"v1\"],\"progress\":[\"83\"],\"fincount\":[\"0\"],"
                + "\"picurl\":[\"\"],\"totalsize\":[\"3000000000\"],\"downloadsize\":[\"2500000000.5\"],"
                + "\"state\":[\"1\"],\"seriescount\":[\"1\"],\"contenttype\":[\"0\"]}");
        // A single idle is enough here; the test needs no polling.
        shadowOf(Looper.getMainLooper()).idle();
        mgr.destory();
        assertEquals(50031, answers.get(0).what);
        DownloadTaskBeanHttp task = ((List<DownloadTaskBeanHttp>) answers.get(0).obj).get(0);
        assertEquals(3000000000L, task.getVideoSize());
        assertEquals(2500000000L, task.getSizeAlreadyDownloaded());
    }

    @Test
    public void refrainLineShowsAtEachOfItsStamps() throws Exception
    {
        // The lyric file is looked up by song name under LRC on external storage; one line carries
        // two time stamps.
        write(new File(Environment.getExternalStorageDirectory(), "LRC/Refrain.lrc"),
                "[00:01.00]Verse\n[00:02.00][00:04.00]Chorus\n");
        LrcMgr mgr = new LrcMgr("lrc", new LrcView(RuntimeEnvironment.getApplication()), new LrcMgr.ILrcSyncCallBack()
        {
            @Override
            public void onLrcSyncReturn()
            {
            }
        });
        LrcInfoReq req = new LrcInfoReq();
        req.setSong("Refrain");
        mgr.startLrc(req, null);
        List<String> shown = new ArrayList<String>();
        for (Lrc line : mgr.getLstLrc())
        {
            shown.add(line.getEndtime() + " " + line.getContent());
        }
        mgr.destory();
        // Each stamp becomes its own entry in milliseconds, so [00:02.00] and [00:04.00] give 2000
        // and 4000, both with "Chorus".
        assertEquals(Arrays.asList("1000 Verse", "2000 Chorus", "4000 Chorus"), shown);
    }

    @Test
    public void endedDownloadCanBeDownloadedAgain() throws Exception
    {
        UpdateServer.publish(1, 1, "1.0", new String[] {"en"}, new String[] {"notes"}, "apk bytes".getBytes("UTF-8"));
        String url = UpdateServer.start() + "/speaker/s101/100-10/androidapp/xhs_1.0.apk";
        String path = new File(Files.createTempDirectory("dl").toFile(), "xhs.apk").getPath();
        // The session for this url and path pair, joined by " : ", is ended before the download,
        // which must still succeed and write the bytes.
        HttpUtil.endSession(url + " : " + path);
        try
        {
            assertTrue(HttpHelper.download(url, path));
            assertEquals("apk bytes", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
        }
        finally
        {
            // Resetting in finally clears the published app even when an assertion fails.
            UpdateServer.reset();
        }
    }
}
