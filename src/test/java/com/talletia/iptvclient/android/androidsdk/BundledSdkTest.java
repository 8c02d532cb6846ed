package com.talletia.iptvclient.android.androidsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.talletia.androidsdk.util.ZipUtil;
import com.talletia.iptvclient.android.androidsdk.operation.common.BaseResponse;
import com.talletia.iptvclient.android.androidsdk.operation.common.ErrCode;
import com.talletia.iptvclient.android.androidsdk.operation.common.ResultParser;
import com.talletia.iptvclient.android.androidsdk.operation.http.proxy.HttpProxyManager;
import com.talletia.iptvclient.android.androidsdk.player.download.DownloadTaskMgrHttp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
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
        ClientRequest heartbeat = RequestConfigParser.getInstance().getRequestCofig(String.valueOf(1050));
        assertTrue(heartbeat.getServerUrl(), heartbeat.getServerUrl().startsWith("http://{ipadd:port}/"));
        assertEquals("Post", heartbeat.getRequestMethod());
        assertEquals(10, heartbeat.getConnectTimeout());
        for (int id : new int[] {1060, 1061, 1063, 1075, 1080, 1089, 1099, 1161, 1163, 1175, 1214, 1261, 1263})
        {
            assertTrue("entry " + id, RequestConfigParser.getInstance().getRequestCofig(Integer.toString(id)) != null);
        }
        assertNull(RequestConfigParser.getInstance().getRequestCofig("-1"));
    }

    @Test
    public void deleteMusicIsAnsweredAsADelete()
    {
        final List<Integer> answers = new ArrayList<Integer>();
        HttpProxyManager mgr = new HttpProxyManager("DownloadTaskMgr", new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                answers.add(msg.what);
            }
        });
        mgr.deleteMusic(Arrays.asList("f1", "f2"));
        for (int i = 0; i < 100 && answers.isEmpty(); i++)
        {
            // the box answers from its own thread
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        mgr.destory();
        assertEquals(Arrays.asList(10302), answers);
    }

    private static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void mobileNetworkStaysMobile()
    {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("DownloadSetting", Context.MODE_PRIVATE).edit().putBoolean("moduleOn", false).commit();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "mobile");
        shadowOf(cm).setActiveNetworkInfo(mobile);
        DownloadTaskMgrHttp mgr = DownloadTaskMgrHttp.getInstance();
        mgr.init(ctx);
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
        assertEquals("0", mgr.getHCAbilityDeviceLst().get(0).getDownloadablility());
        assertEquals("0", mgr.getLastUsedHCAbilityDevice().getDownloadablility());
        assertEquals("0", mgr.getLocalHCAbilityDevice().getDownloadablility());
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
        BaseResponse json = ResultParser.parseResult("{\"ReturnCode\":-1001,\"list\":[{\"a\":1,\"b\":2}]}",
                Arrays.asList("a"), new ClientRequest());
        assertEquals(-1001, json.getResultCode());
        assertEquals(1, json.getResponseDataList().get(0).size());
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
        ZipUtil.zip(src.getPath(), new File(out, "logs.zip").getPath());
        ZipUtil.unzip(new File(out, "logs.zip").getPath(), new File(out, "back").getPath());
        assertEquals("1", new String(Files.readAllBytes(new File(out, "back/a/x.txt").toPath()), "UTF-8"));
        assertEquals("2", new String(Files.readAllBytes(new File(out, "back/b/x.txt").toPath()), "UTF-8"));
        File empty = Files.createTempDirectory("zipempty").toFile();
        assertTrue(new File(empty, "only/empty").mkdirs());
        ZipUtil.zip(empty.getPath(), new File(out, "empty.zip").getPath());
        ZipUtil.unzip(new File(out, "empty.zip").getPath(), new File(out, "emptyback").getPath());
        assertTrue(new File(out, "emptyback/only/empty").isDirectory());
    }

    private static void write(File file, String text) throws Exception
    {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
