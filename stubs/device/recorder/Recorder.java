/*
 * Recorder stand-in (stubs/device): a small JDK-only program that plays the video recorder the app talks to: DVR,
 * multistream "793" DVR, NVR, IP camera, video server or old M-JPEG DVR (787E/785E/783E). It listens on 127.0.0.1 only.
 * Every answer is computed from the settings, the state the app last set and the request. Written from the app's callers.
 * Run: java recorder.Recorder SETTINGS_FILE (prints the HTTP port, runs until killed); tests use new Recorder(props).start().
 *
 * Settings (java.util.Properties):
 *   kind=DVR|DVR793|NVR|IPCAM|DVS|DVR787   channels=N (default 4; NVR 6, IPCAM and DVS 1, DVR787 16; audio on the first 4)
 *   users=name:pass:LEVEL,... (LEVEL SUPERVISOR, POWER USER or GUEST; default admin:admin:SUPERVISOR)
 *   http.port=0 (0 = a free port)   search.port=UDP port of the LAN search (optional)   mac=02:00:00:00:00:01 (LAN search)
 *   not.supported=1 (MobileNotSupport)   mobile.resolution= (Capability.Video.MobileResolution, e.g. QVGA/H264,VGA/H264)
 *   features=PTZ,LED,IRControl,AudioOut,AlarmOut,ManualRecord,SlowShutter,ShutterLevel,FaceDetect,Privacy,DPTZ,ePTZ,Advance
 *     (camera functions; default all of them for IPCAM and NVR, PTZ,IRControl for the DVR kinds; the PTZ camera is channel 1)
 *   events=ER,MR,MT (recording types offered)
 *   rec.N=yyyy/MM/dd HH:mm:ss,yyyy/MM/dd HH:mm:ss,CH,TYPE   a recording (CH -1 = all channels, TYPE ER, MR or MT)
 *   ivs.N=yyyy/MM/dd,CH,ITEM,COUNT   IVS event count of a day (any ivs.N gives IVS support in the login answer)
 *
 * State (state(key); per-channel keys are KEY.CH and state("led") falls back to state("led.1")):
 *   led, led.auto, shutter, slowshutter, ir (0 AUTO, 1 ON, 2 OFF), face, privacy, record, record.enable, alarmout, dptz, roi,
 *   hotpoint, pan, tilt, zoom, focus, autopan, tracking, preset.CH.N (pan,tilt,zoom); quality, display (the DVR main view,
 *   channels "1 2 3 4"), video_ch, audio_ch, roi (last live SET; roi ON|OFF), mic, mic.bytes; mac, ip, port, netmask,
 *   gateway, dns, network, pppoe.user, pppoe.pass, portmap.
 *
 * HTTP: Basic auth on every path but /nobody/mlogin.htm and the 787 login; a wrong user or password gets 401. A GUEST may not
 * change anything nor use /cgi-bin/power/. Text answers: "0" then Key=value lines; errors "-1" then a message (LF line ends).
 * A .cgi request for a channel (channel=N or nvr_channel=N, default 1) that does not exist gets an error.
 *   /Login.cgi   Product-ID, Product-Name, Product-ID-Minor, Product-ShortName, User-Level, Capability (IVS bit 0x20),
 *                Mobile-DownloadEvent, Stream-Format, MobileNotSupport.  DVR787: a plain /Login.cgi gets no HTTP answer (the
 *                socket closes); /Login.cgi?Username=U&Password=P (no auth) answers "Product-ID=787E;".
 *   /cgi-bin/nobody/Capability.cgi   Capability.*.CHn keys per channel (DVR kinds; NVR without nvr_channel), or the camera
 *                keys Capability.PTZ, Peripherals, IRControl, DPTZ, Function, IVS, Camera, Mobile.Icon (IPCAM; NVR nvr_channel=N)
 *   /cgi-bin/nobody/Machine.cgi      Product.Type, Product.ID, Video.Format.Default=H.264, Video.Input.Num, Audio.Input.Num,
 *                                    Camera.Capability
 *   /cgi-bin/nobody/Status.cgi       LEDAuto, LEDLevel, ShutterLevel, DPTZ
 *   /cgi-bin/user/Config.cgi         action=get&category=DVR.Device.*|Camera.FaceDetect.*  action=set&KEY=VALUE (echoes them)
 *   /cgi-bin/user/IO.cgi             action=query: Output=16 digits, output 1 last; action=set&number=1&value=0|1
 *   /cgi-bin/user/Serial.cgi         data=02 XX 00 (DVR main view) or 07 D0 ID C0 C1 C2 C3 SUM TURBO 32 (PTZ, preset, LED,
 *                                    shutter, slow shutter, hot point); device=SLAVE&channel=N or nvr_channel=N choose the camera
 *   /cgi-bin/user/PTZ.cgi            action=set&info=coordinates|eptz&PointX&PointY&Resolution=WxH[&ROI=0|1]
 *   /cgi-bin/supervisor/System.cgi   action=privacy (toggles)   /cgi-bin/supervisor/DVR.cgi action=avk&channel&name=IRControl&value
 *   /cgi-bin/guest/Video.cgi         media=JPEG[&channel=N|&nvr_channel=N][&resolution=QCIF]: JPEG of the channel (under
 *                                    10240 bytes)
 *   /cgi-bin/power/NetworkBk.cgi     action=query&type=list_type_set: list_type_set=ER,MR,MT
 *       type=search_list&command=latest|backward|forward&list_type=..&list_num=10[&start_time=Y M D h m s][&id=EVENT_ID]:
 *         "0", "TOTAL=n", "EVENT_ID=id" (latest only), then "NUM CH yyyy/MM/dd HH:mm:ss" newest first; the id is a
 *         paging cursor that backward and forward move by one page
 *       type=count_month&channel=C&item=I&start_time=YYYY: "YYYY/MM=count" for the 12 months
 *   /cgi-bin/user/Password.cgi       password=P: the user's new password (then only P logs in); "User=name"
 *   /nobody/mlogin.htm                a tiny page calling demo.clickOnAndroid("0" | "2@host@newhost" | "3@newpass"); its
 *                                    password form sends Password.cgi as mobileUserName/mobilePassword first (the app sets them)
 *   /cgi-bin/supervisor/Audio.cgi?action=transmit   microphone upload: raw bytes until the socket closes (counted)
 * Stub stream protocol: records are "V k=v ..." or "A k=v ..." + LF + payload, the first pair being its length.
 *   /stub/live?path=&para=&mode=&server=   200, then about 5 frames/s: "V buflen width height subChannel streamFormat=1
 *     coverCH recordCH videoDisplayCH bVideoDispCH quality onlineUser serverTime [ipcamInfoFlag ipcamInfo]"
 *     + JPEG 320x240 (DVR kinds: one frame of the whole view; NVR and 793: one channel per frame, subChannel = channel),
 *     and "A audioLen subChannel" + 16-bit 8 kHz PCM when the path asks for audio. The client may send "SET video_ch=1 2 3 4",
 *     "SET video_ch=0" (follow the DVR main view), "SET audio_ch=N", "SET [nvr_ch=N&]Resolution=ROI_MOBILE" (toggles ROI),
 *     "BYE".
 *   /stub/mjpeg?ch=   DVR787: "V nBitstreamLength nImageWidth nImageHeight bQuality bServerTimeFlag stServerTime bOnlineUser
 *     nFrameRate" + JPEG of the main view; /cgi-bin/guest/Serial.cgi?...&code=C&value=V sets it (code 0-15 channel C+1,
 *     18/19/20 the 4/9/16 split).
 *   /stub/playback?ch=MASK&start=yyyyMMddHHmmss&end=...   404 when nothing was recorded, else 200 with Content-Length: per
 *     recorded second and channel "V buflen width height subChannel serverTime" + JPEG, then "A audioLen subChannel" + 1 s PCM.
 * LAN search (UDP datagrams on search.port, key=value lines): "cmd=search" -> nID, nPortNumber, nResult, nCheckSum,
 *   chIPAddress, chMAC, chNetMask, chGateWay, chDNS, chUserName, chPassword, chNetwork, chPrivate (the DDNS name, 127.0.0.1).
 *   For "cmd=N" with chMAC = its MAC: 29 GET_IP answers the fields; 26 SET_NETWORK (STATIC, PPPOE with chPrivate = 4 x 32
 *   chars, DHCP) needs a SUPERVISOR in chUserName/chPassword (else no answer) and applies the fields; 27 GET_PORTMAPPING
 *   answers nResult=-84 (wait) once after a STATIC or DHCP SET_NETWORK, then 1 (done). It then also listens on the new port at
 *   a new 127.x address and at the DDNS name, where the port mapping or PPPoE brings the app.
 */
package recorder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntPredicate;
import java.util.stream.Collectors;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class Recorder {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"),
			COMPACT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss"), DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	private static final String[] QUALITY = { "BEST", "HIGH", "NORMAL", "BASIC" };
	private static final float[] JPEG_QUALITY = { 0.9f, 0.75f, 0.6f, 0.4f };
	private static final String DENIED = "-1\nPermission denied\n";
	/** The DDNS name that the LAN search gives: this machine, where the recorder listens. */
	private static final String DDNS = "127.0.0.1";
	/** Config.cgi key and the state key it sets. */
	private static final Map<String, String> CONFIG = Map.of("Camera.Led.Auto.Enable", "led.auto",
			"Camera.General.IRControl.Value", "ir", "Camera.FaceDetect.Enabled", "face", "Camera.DPTZ", "dptz",
			"Camera.Record.Enable", "record.enable", "Camera.Record.Manual.Enable", "record", "Video.I0.H264.Quality", "quality");
	/** Camera feature and the Capability.Mobile.Icon names it shows. */
	private static final String[][] ICONS = { { "PTZ", "Preset,AutoPan,Z-,Z+,FocusNear,FocusFar,AutoTracking,SZ,SZ_10" },
			{ "LED", "LED" }, { "IRControl", "IRControl" }, { "SlowShutter", "S-,S+" }, { "ShutterLevel", "ShutterLevel" },
			{ "AudioOut", "AudioOut" }, { "AlarmOut", "AlarmOut" }, { "FaceDetect", "FaceDetect" }, { "DPTZ", "DPTZ" },
			{ "ePTZ", "ePTZ" }, { "Privacy", "Privacy" }, { "ManualRecord", "Record" } };
	/** Seven-segment masks of the digits 0-9 (bit 0 top, then clockwise, bit 6 middle). */
	private static final int[] SEG = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	private final Properties set;
	private final String kind, productName;
	private final int chNum, audioNum;
	private final Map<String, String[]> users = new ConcurrentHashMap<>();
	private final Map<String, String> st = new ConcurrentHashMap<>();
	private final List<String> reqs = new ArrayList<>();
	/** Recordings: number, start, end (-1 while recording), channel (-1 all), type index of ER/MR/MT. */
	private final List<long[]> recs = new CopyOnWriteArrayList<>();
	/** search_list cursors: EVENT_ID -> type, latest start time, page. */
	private final Map<String, long[]> cursors = new ConcurrentHashMap<>();
	private final AtomicInteger cursorIds = new AtomicInteger(), viewers = new AtomicInteger();
	private final List<ServerSocket> servers = new CopyOnWriteArrayList<>();
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private DatagramSocket udp;

	public Recorder(Properties settings) {
		set = settings;
		kind = settings.getProperty("kind", "DVR").trim().toUpperCase();
		productName = "Recorder " + kind;
		int defCh = kind.equals("NVR") ? 6 : kind.equals("IPCAM") || kind.equals("DVS") ? 1 : kind.equals("DVR787") ? 16 : 4;
		chNum = Math.max(1, Math.min(16, num(settings.getProperty("channels", "" + defCh))));
		audioNum = Math.min(chNum, 4);
		for (String u : settings.getProperty("users", "admin:admin:SUPERVISOR").split(",")) {
			String[] f = u.trim().split(":", 3);
			users.put(f[0], new String[] { f[0], f.length > 1 ? f[1] : "", f.length > 2 ? f[2] : "GUEST" });
		}
		for (int c = 1; c <= chNum; c++)
			for (String kv : ("led=0,led.auto=OFF,shutter=0,slowshutter=0,ir=0,face=DISABLE,alarmout=0,dptz=OFF,roi=0,"
					+ "pan=0,tilt=0,zoom=1,focus=0").split(","))
				st.put(kv.substring(0, kv.indexOf('=')) + "." + c, kv.substring(kv.indexOf('=') + 1));
		String[] defaults = { "mac", settings.getProperty("mac", "02:00:00:00:00:01").trim(), "ip", "127.0.0.1", "netmask",
				"255.0.0.0", "gateway", "127.0.0.1", "dns", "127.0.0.1", "network", "STATIC", "pppoe.user", "", "quality", "BEST",
				"display", split(16), "mic", "OFF", "mic.bytes", "0" };
		for (int i = 0; i < defaults.length; i += 2)
			st.put(defaults[i], defaults[i + 1]);
		for (String k : settings.stringPropertyNames())
			if (k.startsWith("rec.")) {
				String[] f = settings.getProperty(k).split(",");
				recs.add(new long[] { num(k.substring(4)), secs(f[0], TIME), secs(f[1], TIME), num(f[2]),
						Arrays.asList("ER", "MR", "MT").indexOf(f[3].trim()) });
			}
	}

	public void start() throws IOException {
		listen("127.0.0.1", num(set.getProperty("http.port", "0")));
		st.put("port", "" + httpPort());
		String sp = set.getProperty("search.port", "").trim();
		if (!sp.isEmpty()) {
			udp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), num(sp)));
			daemon(this::search);
		}
	}

	public int httpPort() {
		return servers.get(0).getLocalPort();
	}

	public void stop() {
		for (ServerSocket s : servers)
			close(s);
		if (udp != null)
			udp.close();
		for (Socket s : open)
			close(s);
	}

	public List<String> requests() {
		synchronized (reqs) {
			return new ArrayList<>(reqs);
		}
	}

	public String state(String key) {
		String v = st.get(key);
		return v != null ? v : st.get(key + ".1");
	}

	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		Recorder rec = new Recorder(p);
		rec.start();
		System.out.println(rec.httpPort());
		System.out.flush();
		Thread.currentThread().join();
	}

	// ---- sockets

	private void listen(String host, int port) throws IOException {
		for (ServerSocket s : servers)
			if (s.getLocalPort() == port && s.getInetAddress().getHostAddress().equals(host))
				return;
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName(host));
		servers.add(ss);
		daemon(() -> {
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					daemon(() -> serve(s));
				} catch (IOException e) {
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "recorder");
		t.setDaemon(true);
		t.start();
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private void log(String r) {
		synchronized (reqs) {
			reqs.add(r);
		}
	}

	private void serve(Socket s) {
		open.add(s);
		try {
			s.setSoTimeout(15000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			String line = readLine(in), auth = null, h;
			String[] rl = line == null ? new String[0] : line.trim().split(" +");
			if (rl.length < 2)
				return;
			while ((h = readLine(in)) != null && !h.isEmpty())
				if (h.regionMatches(true, 0, "Authorization: Basic ", 0, 21))
					auth = h.substring(21).trim();
			log(rl[1]);
			int qi = rl[1].indexOf('?');
			s.setSoTimeout(0);
			try {
				handle(qi < 0 ? rl[1] : rl[1].substring(0, qi), query(qi < 0 ? "" : rl[1].substring(qi + 1)), user(auth), in, out, s);
			} catch (RuntimeException e) {
				e.printStackTrace();
				text(out, err("Bad request"));
			}
			out.flush();
		} catch (IOException e) {
		} finally {
			open.remove(s);
			close(s);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r' && b.size() < 8192)
				b.write(c);
		return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
	}

	private static Map<String, String> query(String qs) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String p : qs.split("&")) {
			int e = p.indexOf('=');
			if (!p.isEmpty())
				m.putIfAbsent(decode(e < 0 ? p : p.substring(0, e)), e < 0 ? "" : decode(p.substring(e + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private String[] user(String auth) {
		try {
			String up = new String(Base64.getDecoder().decode(auth), StandardCharsets.UTF_8);
			return check(up.substring(0, up.indexOf(':')), up.substring(up.indexOf(':') + 1));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private String[] check(String name, String pass) {
		String[] u = users.get(name);
		return u != null && u[1].equals(pass) ? u : null;
	}

	private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.0 " + code + (code == 200 ? " OK" : code == 401 ? " Unauthorized" : " Not Found") + "\r\n"
				+ (code == 401 ? "WWW-Authenticate: Basic realm=\"recorder\"\r\n" : "") + "Content-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
	}

	private static void text(OutputStream out, String body) throws IOException {
		send(out, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

	private static String ok(String lines) {
		return "0\n" + lines;
	}

	private static String err(String msg) {
		return "-1\n" + msg + "\n";
	}

	// ---- HTTP requests

	private void handle(String path, Map<String, String> q, String[] u, InputStream in, OutputStream out, Socket s)
			throws IOException {
		boolean old = kind.equals("DVR787");
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.equals("/nobody/mlogin.htm")) {
			send(out, 200, "text/html", page());
			return;
		}
		if (old && path.equals("/Login.cgi")) {
			if (!q.containsKey("Username"))
				return; // no HTTP answer: the app then tries the old login
			u = check(q.get("Username"), q.get("Password"));
		}
		if (u == null) {
			send(out, 401, "text/plain", new byte[0]);
			return;
		}
		boolean guest = u[2].equals("GUEST");
		int c = ch(q);
		if (old) {
			if (name.equals("Login.cgi"))
				text(out, "Product-ID=" + model() + ";\n");
			else if (name.equals("Serial.cgi")) {
				int code = num(q.get("code"));
				text(out, display(code < 16 ? "" + (code + 1) : split(new int[] { 4, 9, 16 }[code - 18])));
			} else if (path.equals("/stub/mjpeg"))
				stream(s, in, out, q, true);
			else
				send(out, 404, "text/plain", new byte[0]);
			return;
		}
		if (name.endsWith(".cgi") && (c < 1 || c > chNum)) {
			text(out, err("No such channel " + c));
			return;
		}
		if (guest && (path.matches("/cgi-bin/(supervisor|power)/.*") || name.matches("PTZ.cgi|Password.cgi"))) {
			text(out, DENIED);
			return;
		}
		String a;
		switch (path.startsWith("/stub/") ? path : name) {
		case "Login.cgi":
			a = login(u);
			break;
		case "Capability.cgi":
			a = capability(q, u, c);
			break;
		case "Machine.cgi":
			a = ok("Product.Type=" + (kind.equals("IPCAM") ? "IPCAM" : kind.equals("DVS") ? "VIDEO SERVER" : "DVR")
					+ "\nProduct.ID=" + model() + "\nVideo.Format.Default=H.264\nVideo.Input.Num=" + chNum + "\nAudio.Input.Num="
					+ audioNum + "\nCamera.Capability=" + (ptz(1) ? "Pan,Tilt,Zoom,Focus" : "Focus") + "\n");
			break;
		case "Status.cgi":
			a = ok("LEDAuto=" + g("led.auto", c) + "\nLEDLevel=" + g("led", c) + "\nShutterLevel=" + g("shutter", c)
					+ "\nDPTZ=" + g("dptz", c) + "\n");
			break;
		case "Config.cgi":
			a = config(q, c, guest);
			break;
		case "IO.cgi":
			a = io(q, c, guest);
			break;
		case "Serial.cgi":
			a = serial(q, c, guest);
			break;
		case "PTZ.cgi":
			a = point(q, c);
			break;
		case "System.cgi":
			a = ok("Privacy=" + put("privacy", c, g("privacy", c).equals("ON") ? "OFF" : "ON") + "\n");
			break;
		case "Password.cgi":
			users.put(u[0], new String[] { u[0], q.get("password"), u[2] });
			a = ok("User=" + u[0] + "\n");
			break;
		case "DVR.cgi":
			a = ok("IRControl.CH" + c + "=" + ir(put("ir", c, q.get("value"))) + "\n");
			break;
		case "NetworkBk.cgi":
			a = backup(q, c);
			break;
		case "Video.cgi":
			boolean qcif = "QCIF".equals(q.get("resolution"));
			send(out, 200, "image/jpeg", jpeg(draw(new int[] { c }, now(), qcif ? 176 : 320, qcif ? 144 : 240, false), 0.6f));
			return;
		case "Audio.cgi":
			microphone(in, out);
			return;
		case "/stub/live":
			stream(s, in, out, q, false);
			return;
		case "/stub/playback":
			playback(out, q);
			return;
		default:
			send(out, 404, "text/plain", new byte[0]);
			return;
		}
		text(out, a);
	}

	private String login(String[] u) {
		String id = kind.matches("NVR|IPCAM|DVS") ? kind : "DVR";
		boolean multi = kind.equals("DVR793");
		boolean ivs = set.stringPropertyNames().stream().anyMatch(k -> k.startsWith("ivs."));
		return ok("Product-ID=" + id + "\nProduct-Name=" + productName + "\nProduct-ID-Minor="
				+ model() + "\nProduct-ShortName=" + (multi ? "V_Multistream,V_Indep" : id) + "\nUser-Level=" + u[2]
				+ "\nCapability=1,00,00," + (ivs ? "20" : "00") + "\nMobile-DownloadEvent=" + events() + "\nStream-Format="
				+ (multi ? "MULTI" : "SINGLE") + "\nMobileNotSupport=" + set.getProperty("not.supported", "0").trim() + "\n");
	}

	private String capability(Map<String, String> q, String[] u, int c) {
		StringBuilder b = new StringBuilder("Device=" + (kind.equals("DVS") ? "VIDEO SERVER" : kind.matches("NVR|IPCAM") ? kind
				: "DVR") + "\nUser-Level=" + u[2] + "\nCapability.Mobile.Advance="
				+ (has("Advance") ? "YES" : "NO") + "\nCapability.Video.MobileFormat=H.264\n");
		String mr = set.getProperty("mobile.resolution", "").trim();
		if (!mr.isEmpty())
			b.append("Capability.Video.MobileResolution=").append(mr).append('\n');
		if (kind.equals("IPCAM") || q.containsKey("nvr_channel"))
			return ok(b.append(camera(c)).toString());
		if (kind.equals("NVR")) {
			b.append("Capability.Audio.Input.ChannelList=");
			for (int i = 1; i <= chNum; i++)
				b.append(i <= audioNum ? "1;" : "0;");
			b.append('\n');
		}
		for (int i = 1; i <= chNum; i++)
			b.append("Capability.DeviceType.CH" + i + "=" + (ptz(i) ? "PTZ" : "CAMERA") + "\nCapability.PTZ.CH" + i + "="
					+ (ptz(i) ? "Pan,Tilt,Zoom,Focus,Preset,AutoPan" : "") + "\nCapability.DeviceID.CH" + i + "=" + i
					+ "\nCapability.Protocol.CH" + i + "=NORMAL\nCapability.Peripherals.CH" + i + "="
					+ (has("IRControl") ? "IRControl" : "") + "\nCapability.IRControl.CH" + i + "=" + ir(g("ir", i)) + "\n");
		return ok(b.toString());
	}

	/** Capability keys of the single camera c (an IP camera, or an NVR's camera). */
	private String camera(int c) {
		StringBuilder p = new StringBuilder(), per = new StringBuilder(), fn = new StringBuilder(), icons = new StringBuilder();
		if (ptz(c))
			p.append(",Pan,Tilt,Zoom,Focus,AutoTracking,Preset,AutoPan,SmartZoom,SZ_10");
		for (String f : new String[] { "DPTZ", "ePTZ" })
			if (has(f))
				p.append(',').append(f);
		for (String f : new String[] { "LED", "IRControl", "AudioOut" })
			if (has(f))
				per.append(',').append(f);
		if (has("AlarmOut"))
			fn.append(",AlarmOutManual");
		if (has("ManualRecord"))
			fn.append(",ManualRecord");
		for (String[] i : ICONS)
			if (has(i[0]) && (!i[0].equals("PTZ") || ptz(c)))
				icons.append(',').append(i[1]);
		if (audioNum > 0)
			icons.append(",AudioIn");
		return "Capability.PTZ=" + rest(p) + "\nCapability.Peripherals=" + rest(per) + "\nCapability.IRControl="
				+ ir(g("ir", c)) + "\nCapability.DPTZ=" + g("dptz", c) + "\nCapability.Function=" + rest(fn)
				+ "\nCapability.IVS=" + (has("FaceDetect") ? "Face Detection" : "") + "\nCapability.Camera="
				+ (has("SlowShutter") ? "SlowShutter" : "") + "\n"
				+ (icons.length() > 0 ? "Capability.Mobile.Icon=" + rest(icons) + "\n" : "");
	}

	private String config(Map<String, String> q, int c, boolean guest) {
		StringBuilder b = new StringBuilder();
		if ("get".equals(q.get("action"))) {
			String cat = q.get("category").replace("*", "");
			if (cat.equals("DVR.Device."))
				for (int i = 1; i <= chNum; i++)
					b.append("DVR.Device.CH" + i + ".DeviceType=" + (ptz(i) ? "PTZ" : "CAMERA") + "\nDVR.Device.CH" + i
							+ ".ID=" + i + "\nDVR.Device.CH" + i + ".Protocol=NORMAL\n");
			for (Map.Entry<String, String> k : CONFIG.entrySet())
				if (k.getKey().startsWith(cat))
					b.append(k.getKey()).append('=').append(g(k.getValue(), c)).append('\n');
			return ok(b.toString());
		}
		if (guest)
			return DENIED;
		for (Map.Entry<String, String> e : q.entrySet())
			if (CONFIG.containsKey(e.getKey()))
				b.append(e.getKey()).append('=').append(put(CONFIG.get(e.getKey()), c, e.getValue())).append('\n');
		return ok(b.toString());
	}

	private String io(Map<String, String> q, int c, boolean guest) {
		if ("set".equals(q.get("action"))) {
			if (guest)
				return DENIED;
			put("alarmout", c, q.get("value"));
		}
		return ok("Output=000000000000000" + g("alarmout", c) + "\n");
	}

	private String serial(Map<String, String> q, int c, boolean guest) {
		int[] b = Arrays.stream(q.get("data").trim().split(" +")).mapToInt(x -> Integer.parseInt(x, 16)).toArray();
		if (b[0] == 2) { // DVR main view: 37-46 channel 1-16, 1A 4 split, 19 9 split, 10 16 split
			int k = b[1];
			return display(k >= 0x37 ? "" + (k - 0x36) : split(k == 0x1A ? 4 : k == 0x19 ? 9 : 16));
		}
		if (guest)
			return DENIED;
		int pan = gi("pan", c), tilt = gi("tilt", c), zoom = gi("zoom", c), focus = gi("focus", c);
		int c0 = b[3], c1 = b[4], c2 = b[5], c3 = b[6], step = b[8];
		if (c0 == 0x3C && c1 != 0x52) { // 50 go to, 51 set preset c2+1
			String k = "preset." + c + "." + (c2 + 1);
			if (c1 == 0x51)
				return ok(k + "=" + put("preset." + c, c2 + 1, pan + "," + tilt + "," + zoom) + "\n");
			if (!st.containsKey(k))
				return err("Preset " + (c2 + 1) + " is not set");
			String[] p = st.get(k).split(",");
			pan = num(p[0]);
			tilt = num(p[1]);
			zoom = num(p[2]);
		} else if (c0 == 0x3C) { // 52 hot point: row in the high nibble, column in the low one
			pan += (c2 & 15) - 8;
			tilt += 6 - (c2 >> 4);
			put("hotpoint", c, (c2 & 15) + "," + (c2 >> 4));
		} else if (c1 == 0x4C) {
			switch (c2) {
			case 0xCF:
				return ok("LEDLevel=" + put("led", c, "" + c3) + "\n");
			case 0xD2:
				return ok("ShutterLevel=" + put("shutter", c, "" + c3) + "\n");
			case 0xCD: // slow shutter +
			case 0xCE: // slow shutter -
				return ok("SlowShutter=" + put("slowshutter", c, "" + (gi("slowshutter", c) + (c2 == 0xCD ? 1 : -1))) + "\n");
			case 0xC1: // zoom max
				zoom = 32;
				break;
			case 0xC5: // zoom in more
				zoom += 4;
				break;
			case 0xC6: // zoom out more
				zoom -= 4;
				break;
			case 0xC3: // smart zoom
				zoom *= 2;
				break;
			case 0xC9: // smart zoom x10
				zoom = 10;
				break;
			}
		} else if (c3 == 0xFD) // 4B: auto tracking
			put("tracking", c, "ON");
		else if (c3 == 0xEF) { // stop, or auto pan with instruct=move
			put("autopan", c, q.containsKey("instruct") ? "ON" : "OFF");
			put("tracking", c, "OFF");
		} else { // active-low bits: right, left, down, up, near, far, out, in
			int on = ~c2 & 0xFF;
			pan += step * (bit(on, 0x80) - bit(on, 0x40));
			tilt += step * (bit(on, 0x10) - bit(on, 0x20));
			zoom += bit(on, 0x01) - bit(on, 0x02);
			focus += bit(on, 0x04) - bit(on, 0x08);
		}
		return aim(c, pan, tilt, zoom, focus);
	}

	private String point(Map<String, String> q, int c) {
		int x = num(q.get("PointX")), y = num(q.get("PointY"));
		String[] r = q.get("Resolution").split("x");
		int w = num(r[0]), h = num(r[1]);
		put("hotpoint", c, x + "," + y);
		if ("eptz".equals(q.get("info")))
			return ok("ROI=" + put("roi", c, q.get("ROI")) + "\nPointX=" + x + "\nPointY=" + y + "\n");
		return aim(c, gi("pan", c) + (x - w / 2) * 60 / w, gi("tilt", c) + (h / 2 - y) * 45 / h, gi("zoom", c), gi("focus", c));
	}

	private String aim(int c, int pan, int tilt, int zoom, int focus) {
		return ok("Pan=" + put("pan", c, "" + (Math.floorMod(pan + 180, 360) - 180)) + "\nTilt="
				+ put("tilt", c, "" + Math.max(-90, Math.min(90, tilt))) + "\nZoom=" + put("zoom", c, "" + Math.max(1, Math.min(32, zoom)))
				+ "\nFocus=" + put("focus", c, "" + focus) + "\n");
	}

	private String display(String v) {
		st.put("display", v);
		return ok("Display=" + v + "\n");
	}

	private String backup(Map<String, String> q, int c) {
		String type = q.get("type");
		return type.equals("list_type_set") ? ok("list_type_set=" + events() + "\n") : type.equals("search_list") ? list(q)
				: counts(q, c);
	}

	private String list(Map<String, String> q) {
		String cmd = q.get("command"), id;
		int n = num(q.get("list_num"));
		long[] cur;
		if (cmd.equals("latest")) {
			String lt = q.get("list_type"), t = q.getOrDefault("start_time", "").replaceAll("\\D", "");
			cur = new long[] { lt.contains("Manual") ? 1 : lt.contains("Motion") ? 2 : 0,
					t.isEmpty() ? Long.MAX_VALUE : secs(t, COMPACT), 0 };
			id = "" + cursorIds.incrementAndGet();
			cursors.put(id, cur);
		} else {
			cur = cursors.get(id = q.get("id"));
			if (cur == null)
				return err("Unknown id " + id);
			cur[2] = Math.max(0, cur[2] + (cmd.equals("backward") ? 1 : -1));
		}
		List<long[]> hits = new ArrayList<>();
		for (long[] r : recs)
			if (r[4] == cur[0] && r[1] <= cur[1])
				hits.add(r);
		hits.sort((a, b) -> Long.compare(b[1], a[1]));
		StringBuilder b = new StringBuilder("TOTAL=" + hits.size() + "\n" + (cmd.equals("latest") ? "EVENT_ID=" + id + "\n" : ""));
		for (int i = (int) cur[2] * n; i < hits.size() && i < (cur[2] + 1) * n; i++)
			b.append(hits.get(i)[0] + " " + hits.get(i)[3] + " " + time(hits.get(i)[1]) + "\n");
		return ok(b.toString());
	}

	private String counts(Map<String, String> q, int c) {
		int year = num(q.get("start_time"));
		int[] cnt = new int[13];
		for (String k : set.stringPropertyNames())
			if (k.startsWith("ivs.")) {
				String[] f = set.getProperty(k).split(",");
				LocalDate d = LocalDate.parse(f[0].trim(), DAY);
				if (d.getYear() == year && num(f[1]) == c && f[2].trim().equals(q.get("item")))
					cnt[d.getMonthValue()] += num(f[3]);
			}
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= 12; i++)
			b.append(String.format("%d/%02d=%d\n", year, i, cnt[i]));
		return ok(b.toString());
	}

	private void microphone(InputStream in, OutputStream out) throws IOException {
		out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		st.put("mic", "ON");
		try {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				st.put("mic.bytes", "" + (Long.parseLong(st.get("mic.bytes")) + n));
		} finally {
			st.put("mic", "OFF");
		}
	}

	private byte[] page() {
		return ("<html><head><title>" + productName + "</title></head><body><h3>" + productName + " (" + model() + ", " + chNum
				+ " CH)</h3>\n"
				+ "<script>var mobileUserName = \"\", mobilePassword = \"\";</script>\n"
				+ "<form onsubmit=\"demo.clickOnAndroid('2@' + location.hostname + '@' + this.h.value); return false\">"
				+ "Host <input name=h><input type=submit></form>\n"
				+ "<form onsubmit=\"var x = new XMLHttpRequest(); x.open('GET', '/cgi-bin/user/Password.cgi?password=' + "
				+ "encodeURIComponent(this.p.value), false); x.setRequestHeader('Authorization', 'Basic ' + btoa(mobileUserName + "
				+ "':' + mobilePassword)); x.send(); if (x.responseText.charAt(0) == '0') demo.clickOnAndroid('3@' + this.p.value); "
				+ "else alert(x.status + ' ' + x.responseText); return false\">"
				+ "Password <input name=p type=password><input type=submit></form>\n"
				+ "<button onclick=\"demo.clickOnAndroid('0')\">Live</button></body></html>\n").getBytes(StandardCharsets.UTF_8);
	}

	// ---- stub stream protocol

	/** Live frames (/stub/live) or, for the old M-JPEG DVR, /stub/mjpeg; about 5 frames a second until the socket closes. */
	private void stream(Socket s, InputStream in, OutputStream out, Map<String, String> q, boolean old) throws IOException {
		Map<String, String> sess = new ConcurrentHashMap<>();
		String para = q.getOrDefault("para", "").replace(',', ' ').trim(), path = q.getOrDefault("path", "");
		sess.put("video_ch", para.isEmpty() ? "0" : para);
		sess.put("audio_ch", "1");
		sess.put("roi", "OFF");
		boolean sound = path.contains("audio") || path.contains("ulaw");
		boolean tiles = kind.equals("NVR") || kind.equals("DVR793");
		out.write("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		daemon(() -> { // the client's lines, until BYE or the socket closes
			try {
				for (String l; (l = readLine(in)) != null;) {
					if (l.startsWith("SET ") || l.equals("BYE"))
						log(l);
					if (l.equals("BYE"))
						break;
					if (l.startsWith("SET "))
						apply(sess, l.substring(4));
				}
			} catch (IOException e) {
			}
			close(s);
		});
		viewers.incrementAndGet();
		try {
			for (int k = 0; !s.isClosed(); k++) {
				int[] view = view(sess.get("video_ch").equals("0") ? st.get("display") : sess.get("video_ch"));
				int[] shown = tiles ? new int[] { view[k % view.length] } : view;
				int qi = Arrays.asList(QUALITY).indexOf(st.get("quality"));
				long now = now();
				byte[] img = jpeg(draw(shown, now, 320, 240, sess.get("roi").equals("ON")), JPEG_QUALITY[qi]);
				String t = time(now).replace(' ', '_');
				if (old)
					record(out, "V nBitstreamLength=" + img.length + " nImageWidth=320 nImageHeight=240 bQuality=" + qi
							+ " bServerTimeFlag=1 stServerTime=" + t + " bOnlineUser=" + viewers.get() + " nFrameRate=5", img);
				else
					record(out, "V buflen=" + img.length + " width=320 height=240 subChannel=" + (shown.length == 1 ? shown[0] : 0)
							+ " streamFormat=1 coverCH=" + mask(c -> g("privacy", c).equals("ON")) + " recordCH="
							+ mask(c -> recording(c, now)) + " videoDisplayCH=" + mask(c -> contains(view, c)) + " bVideoDispCH="
							+ Arrays.stream(view).mapToObj(String::valueOf).collect(Collectors.joining(",")) + " quality=" + qi
							+ " onlineUser=" + viewers.get() + " serverTime=" + t
							+ (kind.equals("IPCAM") ? " ipcamInfoFlag=1 ipcamInfo=" + productName.replace(' ', '_') : ""), img);
				int a = num(sess.get("audio_ch"));
				if (sound && a >= 1 && a <= audioNum)
					record(out, "A audioLen=3200 subChannel=" + a, tone(a, k * 1600L, 1600));
				out.flush();
				Thread.sleep(200);
			}
		} catch (InterruptedException e) {
		} finally {
			viewers.decrementAndGet();
		}
	}

	/** A SET line: video_ch (0 = the DVR main view), audio_ch, Resolution=ROI_MOBILE (toggles the ROI view). */
	private void apply(Map<String, String> sess, String text) {
		for (Map.Entry<String, String> e : query(text).entrySet()) {
			String k = e.getKey(), v = e.getValue().trim();
			if (k.equals("Resolution") && v.equals("ROI_MOBILE")) {
				k = "roi";
				v = sess.get("roi").equals("ON") ? "OFF" : "ON";
			}
			if (k.matches("video_ch|audio_ch|roi")) {
				sess.put(k, v);
				st.put(k, v);
			}
		}
	}

	private void playback(OutputStream out, Map<String, String> q) throws IOException {
		int m = num(q.get("ch"));
		long a = secs(q.get("start"), COMPACT), e = Math.min(a + 3600, secs(q.get("end"), COMPACT));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (long t = a; t < e; t++)
			for (int c = 1; c <= chNum; c++)
				if ((m >> (c - 1) & 1) != 0 && recording(c, t)) {
					byte[] img = jpeg(draw(new int[] { c }, t, 320, 240, false), 0.6f);
					record(body, "V buflen=" + img.length + " width=320 height=240 subChannel=" + c + " serverTime="
							+ time(t).replace(' ', '_'), img);
					if (c <= audioNum)
						record(body, "A audioLen=16000 subChannel=" + c, tone(c, t * 8000, 8000));
				}
		if (body.size() == 0)
			send(out, 404, "text/plain", new byte[0]);
		else
			send(out, 200, "application/octet-stream", body.toByteArray());
	}

	private static void record(OutputStream out, String header, byte[] payload) throws IOException {
		out.write((header + "\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(payload);
	}

	/** n samples of 16-bit little-endian 8 kHz PCM, a tone whose pitch tells the channel. */
	private static byte[] tone(int ch, long first, int n) {
		byte[] b = new byte[2 * n];
		for (int i = 0; i < n; i++) {
			int v = (int) (8000 * Math.sin(2 * Math.PI * (200 + 100 * ch) * (first + i) / 8000.0));
			b[2 * i] = (byte) v;
			b[2 * i + 1] = (byte) (v >> 8);
		}
		return b;
	}

	// ---- LAN search

	private void search() {
		byte[] buf = new byte[4096];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				Map<String, String> m = new HashMap<>();
				for (String l : new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\r?\n"))
					if (l.indexOf('=') > 0)
						m.put(l.substring(0, l.indexOf('=')), l.substring(l.indexOf('=') + 1));
				String cmd = m.getOrDefault("cmd", "");
				log("SEARCH cmd=" + cmd);
				String a = searchAnswer(cmd, m);
				if (a != null) {
					byte[] b = a.getBytes(StandardCharsets.UTF_8);
					udp.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
				}
			} catch (IOException | RuntimeException e) {
			}
		}
	}

	/** The answer to a search datagram; null (no answer) for another recorder's MAC or a user who may not set it. */
	private String searchAnswer(String cmd, Map<String, String> m) throws IOException {
		if (cmd.equals("search"))
			return fields(1, DDNS);
		if (!st.get("mac").equalsIgnoreCase(m.get("chMAC").trim()))
			return null;
		if (cmd.equals("27")) // GET_PORTMAPPING
			return fields("wait".equals(st.put("portmap", "done")) ? -84 : 1, "");
		if (cmd.equals("26")) { // SET_NETWORK
			String[] u = check(m.get("chUserName"), m.get("chPassword"));
			if (u == null || !u[2].equals("SUPERVISOR"))
				return null;
			String net = m.get("chNetwork").trim(), priv = m.get("chPrivate");
			if (net.equals("STATIC"))
				for (String[] k : new String[][] { { "ip", "chIPAddress" }, { "netmask", "chNetMask" }, { "gateway", "chGateWay" } })
					st.put(k[0], m.get(k[1]).trim());
			if (net.equals("PPPOE")) {
				st.put("pppoe.user", priv.substring(64, 96).trim());
				st.put("pppoe.pass", priv.substring(96, 128).trim());
			} else
				st.put("portmap", "wait");
			st.put("network", net);
			st.put("dns", m.get("chDNS").trim());
			st.put("port", m.get("nPortNumber").trim());
			if (st.get("ip").startsWith("127."))
				listen(st.get("ip"), num(st.get("port")));
			listen(DDNS, num(st.get("port")));
		}
		return fields(1, DDNS); // and GET_IP (29)
	}

	private String fields(int result, String priv) {
		int id = kind.equals("NVR") ? 0xA0 : kind.equals("IPCAM") ? (ptz(1) ? 0x11 : 0x20) : kind.equals("DVS") ? 0x01
				: kind.equals("DVR793") ? 0x71 : chNum <= 4 ? 0x53 : chNum <= 8 ? 0x55 : 0x57;
		return "nID=" + id + "\nnPortNumber=" + st.get("port") + "\nnResult=" + result + "\nnCheckSum="
				+ (st.get("pppoe.user").isEmpty() ? 0 : 1) + "\nchIPAddress=" + st.get("ip") + "\nchMAC=" + st.get("mac")
				+ "\nchNetMask=" + st.get("netmask") + "\nchGateWay=" + st.get("gateway") + "\nchDNS=" + st.get("dns")
				+ "\nchUserName=\nchPassword=\nchNetwork=" + st.get("network") + "\nchPrivate=" + priv + "\n";
	}

	// ---- pictures

	/** The view (one channel or a split) at time t: per channel its colour, number and PTZ aim; black for privacy. */
	private BufferedImage draw(int[] view, long t, int w, int h, boolean roi) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int grid = view.length == 1 ? 1 : view.length <= 4 ? 2 : view.length <= 9 ? 3 : 4, tw = w / grid, th = h / grid;
		for (int i = 0; i < view.length; i++) {
			int c = view[i], x = i % grid * tw, y = i / grid * th, z = 2 + gi("zoom", c) / 2;
			boolean dark = g("privacy", c).equals("ON");
			g.setColor(dark ? Color.BLACK : Color.getHSBColor(c / 16f, 0.6f, 0.7f));
			g.fillRect(x, y, tw, th);
			if (dark)
				continue;
			g.setColor(Color.WHITE);
			digits(g, "" + c, x + tw / 8, y + th / 5, th / 2);
			g.fillRect(x + tw / 2 + gi("pan", c) * tw / 360 - z / 2, y + th / 2 - gi("tilt", c) * th / 180 - z / 2, z, z);
			if (roi || !g("roi", c).equals("0"))
				g.drawRect(x + 2, y + 2, tw - 5, th - 5);
		}
		g.setColor(Color.WHITE);
		digits(g, time(t).substring(11), 4, h - h / 12 - 4, h / 12);
		g.dispose();
		return img;
	}

	private static void digits(Graphics2D g, String s, int x, int y, int h) {
		int w = h / 2, t = Math.max(1, h / 8);
		int[][] r = { { 0, 0, w, t }, { w - t, 0, t, h / 2 }, { w - t, h / 2, t, h / 2 }, { 0, h - t, w, t }, { 0, h / 2, t, h / 2 },
				{ 0, 0, t, h / 2 }, { 0, (h - t) / 2, w, t } };
		for (char ch : s.toCharArray()) {
			if (ch == ':') {
				g.fillRect(x, y + h / 4, t, t);
				g.fillRect(x, y + 3 * h / 4, t, t);
				x += 3 * t;
				continue;
			}
			int m = ch >= '0' && ch <= '9' ? SEG[ch - '0'] : 0;
			for (int i = 0; i < 7; i++)
				if ((m >> i & 1) != 0)
					g.fillRect(x + r[i][0], y + r[i][1], r[i][2], r[i][3]);
			x += w + 2 * t;
		}
	}

	private static byte[] jpeg(BufferedImage img, float quality) throws IOException {
		ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam p = w.getDefaultWriteParam();
		p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionQuality(quality);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.setUseCache(false);
		try (ImageOutputStream io = ImageIO.createImageOutputStream(o)) {
			w.setOutput(io);
			w.write(null, new IIOImage(img, null, null), p);
		} finally {
			w.dispose();
		}
		return o.toByteArray();
	}

	// ---- small helpers

	private String g(String key, int c) {
		return st.getOrDefault(key(key, c), "");
	}

	/** The state key of a setting of camera c; quality belongs to the whole recorder. */
	private static String key(String key, int c) {
		return key.equals("quality") ? key : key + "." + c;
	}

	private int gi(String key, int c) {
		return num(g(key, c));
	}

	private String put(String key, int c, String v) {
		String old = st.put(key(key, c), v);
		if (key.equals("record") && !v.equals(old)) { // manual recording: a MR recording from ON until OFF
			if (v.equals("ON"))
				recs.add(new long[] { 1 + recs.stream().mapToLong(r -> r[0]).max().orElse(0), now(), -1, c, 1 });
			else
				for (long[] r : recs)
					if (r[2] < 0 && r[3] == c)
						r[2] = now();
		}
		return v;
	}

	private boolean recording(int c, long t) {
		for (long[] r : recs)
			if ((r[3] == c || r[3] == -1) && r[1] <= t && t < (r[2] < 0 ? now() + 1 : r[2]))
				return true;
		return false;
	}

	private int ch(Map<String, String> q) {
		return num(q.getOrDefault("nvr_channel", q.getOrDefault("channel", "1")), 1);
	}

	private boolean has(String feature) {
		String def = kind.equals("IPCAM") || kind.equals("NVR") ? "PTZ,LED,IRControl,AudioOut,AlarmOut,ManualRecord,SlowShutter,"
				+ "ShutterLevel,FaceDetect,Privacy,DPTZ,ePTZ,Advance" : "PTZ,IRControl";
		return Arrays.asList(set.getProperty("features", def).replace(" ", "").split(",")).contains(feature);
	}

	/** Whether camera c is a PTZ camera: channel 1, when the features have PTZ. */
	private boolean ptz(int c) {
		return has("PTZ") && c == 1;
	}

	private String model() {
		return kind.equals("DVR793") ? "793" : !kind.equals("DVR787") ? kind : chNum == 16 ? "787E" : chNum == 8 ? "785E" : "783E";
	}

	private String events() {
		return set.getProperty("events", "ER,MR,MT").trim();
	}

	private static String ir(String v) {
		return v.equals("0") ? "AUTO" : v.equals("1") ? "ON" : "OFF";
	}

	/** Channels 1 to min(n, channels) as "1 2 3 4". */
	private String split(int n) {
		StringBuilder b = new StringBuilder();
		for (int c = 1; c <= Math.min(n, chNum); c++)
			b.append(c == 1 ? "" : " ").append(c);
		return b.toString();
	}

	/** A view: the channels of a "1 2 3" list that exist, or channel 1 when none does. */
	private int[] view(String v) {
		int[] a = Arrays.stream(v.trim().split(" +")).mapToInt(x -> num(x)).filter(c -> c >= 1 && c <= chNum).toArray();
		return a.length == 0 ? new int[] { 1 } : a;
	}

	private int mask(IntPredicate p) {
		int m = 0;
		for (int c = 1; c <= chNum; c++)
			if (p.test(c))
				m |= 1 << (c - 1);
		return m;
	}

	private static boolean contains(int[] a, int c) {
		return Arrays.stream(a).anyMatch(x -> x == c);
	}

	private static String rest(StringBuilder b) {
		return b.length() == 0 ? "" : b.substring(1);
	}

	private static int bit(int v, int b) {
		return (v & b) != 0 ? 1 : 0;
	}

	private static int num(String s) {
		return num(s, -1);
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static long secs(String t, DateTimeFormatter f) {
		return LocalDateTime.parse(t.trim(), f).toEpochSecond(ZoneOffset.UTC);
	}

	private static String time(long s) {
		return LocalDateTime.ofEpochSecond(s, 0, ZoneOffset.UTC).format(TIME);
	}

	private static long now() {
		return LocalDateTime.now().toEpochSecond(ZoneOffset.UTC);
	}
}
