/*
 * Stand-in for the app's server, which can't be had here. It answers the app's XML-RPC calls
 * (brarolor.*) on a loopback port (its setting "host") through Apache XML-RPC's WebServer, from its own store of
 * records: it starts from the data file standin.data beside this file, keeps what the app uploads
 * and answers later calls from it. When its settings turn FTP on, it runs an FTP server (Apache
 * FtpServer) where the app's picture upload lands; the update downloads that checkForUpdates lists
 * are served over HTTP from its files/ folder.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	/** Work states after which a report is done and no longer assigned. */
	static final Set<String> DONE = new LinkedHashSet<>(Arrays.asList("erledigt", "holen", "schicken", "zurueck", "zurueckablage", "abmeldung"));
	/** Fields that the app reads as Integer; all other fields go out as String. */
	static final Set<String> INTS = new LinkedHashSet<>(Arrays.asList("m_nID", "m_nParentID", "m_cPersonCreate", "m_cPersonChange",
			"m_nHashCode", "m_bSigned", "m_bMustSign", "m_bRead", "m_bNotified"));

	/** Records by table; Config and Settings hold one record each. */
	public final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
	/** The device states that updateStates reported, by device. */
	public final Map<String, Map<String, Object>> states = new HashMap<>();
	/** How often each method was called. */
	public final Map<String, Integer> calls = new HashMap<>();
	public final File dir;
	private final WebServer web;
	private final HttpServer http;
	private FtpServer ftp;
	private int nextID = 100000;

	/** Starts on free loopback ports, with its files in dir. */
	public StandInServer(File dir) throws Exception {
		this(dir, 0);
	}

	public StandInServer(File dir, int port) throws Exception {
		this.dir = dir;
		new File(dir, "files").mkdirs();
		load();
		web = new WebServer(port, InetAddress.getByName(config("host")));
		web.getXmlRpcServer().setHandlerMapping(new XmlRpcHandlerMapping() {
			public org.apache.xmlrpc.XmlRpcHandler getHandler(String name) {
				return (XmlRpcRequest r) -> {
					Object[] p = new Object[r.getParameterCount()];
					for (int i = 0; i < p.length; i++)
						p[i] = r.getParameter(i);
					try {
						synchronized (StandInServer.this) {
							return call(name.substring(name.indexOf('.') + 1), p);
						}
					} catch (Exception e) {
						throw new XmlRpcException(e.toString(), e);
					}
				};
			}
		});
		XmlRpcServerConfigImpl config = (XmlRpcServerConfigImpl) web.getXmlRpcServer().getConfig();
		config.setEnabledForExtensions(true);
		web.start();
		http = HttpServer.create(new InetSocketAddress(config("host"), 0), 0);
		http.createContext("/", x -> {
			File f = new File(new File(dir, "files"), new File(x.getRequestURI().getPath()).getName());
			byte[] data = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
			x.sendResponseHeaders(f.isFile() ? 200 : 404, data.length == 0 ? -1 : data.length);
			try (OutputStream out = x.getResponseBody()) {
				out.write(data);
			}
		});
		http.start();
	}

	public int getPort() {
		return web.getPort();
	}

	public void stop() {
		web.shutdown();
		http.stop(0);
		if (ftp != null)
			ftp.stop();
	}

	// ---------- store ----------

	/** Reads standin.data: "Table<TAB>key=value<TAB>...", one record a line; # starts a comment. */
	private void load() throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("standin.data");
		for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] cells = line.split("\t");
			Map<String, Object> rec = new LinkedHashMap<>();
			for (int i = 1; i < cells.length; i++)
				rec.put(cells[i].substring(0, cells[i].indexOf('=')), cells[i].substring(cells[i].indexOf('=') + 1).replace("\\n", "\n"));
			if (cells[0].equals("Config") || cells[0].equals("Settings"))
				record(cells[0]).putAll(rec);
			else
				put(cells[0], rec);
		}
	}

	public List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The single record of Config or Settings. */
	public Map<String, Object> record(String name) {
		if (table(name).isEmpty())
			table(name).add(new LinkedHashMap<>());
		return table(name).get(0);
	}

	public String config(String key) {
		return str(record("Config").get(key));
	}

	public String setting(String key) {
		return str(record("Settings").get(key));
	}

	/**
	 * Stores a record by its GUID, giving new ones (no or a negative ID) a server ID; an upload is
	 * merged into the stored record, whose server-only fields stay. What it stores is not modified.
	 */
	public Map<String, Object> put(String table, Map<String, Object> rec) {
		int id = rec.get("m_nID") == null ? 0 : Integer.parseInt(rec.get("m_nID").toString());
		if (id <= 0)
			rec.put("m_nID", id = nextID++);
		if (str(rec.get("m_sGUID")).isEmpty())
			rec.put("m_sGUID", UUID.randomUUID().toString());
		if (str(rec.get("m_sClass")).isEmpty())
			rec.put("m_sClass", table);
		rec.replace("m_bModified", "0");
		Map<String, Object> old = find(table, "m_sGUID", rec.get("m_sGUID"));
		if (old == null) {
			table(table).add(rec);
			return rec;
		}
		rec.put("m_nID", old.get("m_nID"));
		old.putAll(rec);
		return old;
	}

	public Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> r : table(table))
			if (str(r.get(key)).equals(str(value)))
				return r;
		return null;
	}

	public List<Map<String, Object>> select(String table, String key, Object value) {
		List<Map<String, Object>> res = new ArrayList<>();
		for (Map<String, Object> r : table(table))
			if (value == null || str(r.get(key)).equals(str(value)))
				res.add(r);
		return res;
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	/** A record as the app reads it: every field of its table, with the types that it casts to. */
	private HashMap<String, Object> out(String table, Map<String, Object> rec) {
		HashMap<String, Object> m = new HashMap<>();
		for (Map<String, Object> r : table(table))
			for (String k : r.keySet())
				m.put(k, "");
		m.putAll(rec);
		m.remove("password");
		for (Map.Entry<String, Object> e : m.entrySet()) {
			Object v = e.getValue();
			if (INTS.contains(e.getKey()))
				e.setValue(v.toString().isEmpty() ? 0 : Integer.valueOf(v.toString().replaceAll("\\.0$", "")));
			else if (!(v instanceof byte[]))
				e.setValue(str(v));
		}
		m.put("m_nHashCode", hash(rec));
		return m;
	}

	private static int hash(Map<String, Object> rec) {
		Map<String, Object> r = new HashMap<>(rec);
		r.remove("m_nHashCode");
		return r.toString().hashCode();
	}

	private HashMap<String, Object> node(Map<String, Object> node) {
		HashMap<String, Object> m = out("TreeNode", node);
		m.put("hasChildren", !select("TreeNode", "m_sParentID", node.get("m_sID")).isEmpty());
		return m;
	}

	private Object[] out(String table, List<Map<String, Object>> recs) {
		Object[] res = new Object[recs.size()];
		for (int i = 0; i < res.length; i++)
			res[i] = out(table, recs.get(i));
		return res;
	}

	private Map<String, Object> person(String login) {
		return find("Person", "m_sLogin", login);
	}

	/** The password the app sent, decrypted with the key the device was given. */
	String plain(String pw) {
		String key = config("key");
		if (key.isEmpty())
			return pw;
		try {
			byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"));
			return new String(c.doFinal(Base64.getDecoder().decode(pw)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return pw;
		}
	}

	private boolean login(String user, String plainPassword) {
		Map<String, Object> p = person(user);
		return p != null && str(p.get("password")).equals(plainPassword);
	}

	/** The reports assigned to a user that are not done. */
	private List<Map<String, Object>> assigned(String user) {
		List<Map<String, Object>> res = new ArrayList<>();
		Map<String, Object> p = person(user);
		for (Map<String, Object> r : table("FacilityReport"))
			if (p != null && !DONE.contains(str(r.get("m_sWorkState")))
					&& (!select("TaskAssignment", "m_nPersonID", p.get("m_nID")).stream()
							.filter(t -> str(t.get("m_nDocumentID")).equals(str(r.get("m_nID"))) || str(t.get("m_nDocumentID")).equals(str(r.get("m_sGUID"))))
							.findAny().isEmpty()))
				res.add(r);
		return res;
	}

	private Map<String, Object> stockToPart(Object stock, Object part) {
		for (Map<String, Object> r : select("StockToPart", "m_cReference", stock))
			if (str(r.get("m_nParentID")).equals(str(part)))
				return r;
		return null;
	}

	/** Moves a quantity of a part between two stocks; false when the source holds too little. */
	private boolean move(Object part, Object from, Object to, float quant) {
		Map<String, Object> src = stockToPart(from, part);
		if (src == null || Float.parseFloat(str(src.get("m_rQuant"))) < quant)
			return false;
		Map<String, Object> dst = stockToPart(to, part);
		if (dst == null) {
			dst = new LinkedHashMap<>(src);
			dst.remove("m_nID");
			dst.remove("m_sGUID");
			dst.put("m_cReference", str(to));
			dst.put("m_rQuant", "0");
			put("StockToPart", dst);
		}
		src.put("m_rQuant", String.valueOf(Float.parseFloat(str(src.get("m_rQuant"))) - quant));
		dst.put("m_rQuant", String.valueOf(Float.parseFloat(str(dst.get("m_rQuant"))) + quant));
		return true;
	}

	private void startFtp() throws Exception {
		if (ftp != null || !"true".equals(setting("CAJMOB.FTP.ACTIVE")))
			return;
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File root = new File(dir, "ftp");
		root.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(config("host"));
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(setting("CAJMOB.FTP.USER"));
		user.setPassword(setting("CAJMOB.FTP.PASSWORD"));
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
		record("Settings").put("CAJMOB.FTP.PORT", String.valueOf(port));
	}

	/** Writes the config file (.caj) that points FirstStart at this server. */
	public File writeConfigFile(File file) throws IOException {
		StringBuilder caj = new StringBuilder();
		String[][] lines = { { "key", config("key") }, { "devicename", config("devicename") }, { "url", config("host") },
				{ "port", String.valueOf(getPort()) }, { "password", config("password") }, { "customize", config("customize") },
				{ "username", config("username") }, { "deviceguid", config("deviceguid") } };
		for (String[] line : lines) // an empty value ends the app's reading, so such lines are left out
			if (!line[1].isEmpty() || line[0].equals("password"))
				caj.append(line[0]).append('|').append(line[1]).append('\n');
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), caj.toString().getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	// ---------- the calls ----------

	@SuppressWarnings("unchecked")
	Object call(String method, Object[] p) throws Exception {
		calls.merge(method, 1, Integer::sum);
		switch (method) {
		case "isClientSupported":
			boolean supported = config("minversion").isEmpty() || Float.parseFloat(str(p[4])) >= Float.parseFloat(config("minversion"));
			return new Object[] { supported, supported ? "" : "Diese Version wird nicht mehr unterstützt." };
		case "isAvailable":
			boolean ok = login(str(p[0]), plain(str(p[1])));
			return new Object[] { ok, ok ? "OK" : "Benutzername oder Passwort falsch!", str(p[3]), false };
		case "getDeviceConfig":
			return new HashMap<>(Map.of("deviceGUID", config("deviceguid"), "encryptionKey", config("key")));
		case "updateStates":
			states.put(str(p[2]), (Map<String, Object>) p[3]);
			startFtp();
			HashMap<String, Object> settings = new HashMap<>();
			for (Map.Entry<String, Object> e : record("Settings").entrySet())
				settings.put(e.getKey(), str(e.getValue()));
			return settings;
		case "checkForUpdates": {
			List<Object> res = new ArrayList<>();
			for (Map<String, Object> u : table("Update")) {
				String state = str(u.get("state_" + p[0]));
				if (p[1].equals("NEW") ? state.isEmpty() : state.equals("DOWNLOADED"))
					res.add(new HashMap<>(Map.of("m_nID", str(u.get("m_nID")), "m_sFileName", str(u.get("m_sFileName")),
							"m_sServerFilePath", "http://" + config("host") + ":" + http.getAddress().getPort() + "/" + u.get("m_sFileName"))));
			}
			return res.toArray();
		}
		case "commitUpdate":
			find("Update", "m_nID", p[1]).put("state_" + p[0], str(p[2]));
			return true;
		case "getTableDiffs": {
			Map<String, Object> local = (Map<String, Object>) p[3];
			String table = str(p[4]);
			if (local.isEmpty())
				return new Object[] { true, new Object[0], new Object[0] };
			List<Object> changed = new ArrayList<>();
			List<Object> gone = new ArrayList<>();
			for (Map<String, Object> r : table(table)) {
				Object[] v = (Object[]) local.get(str(r.get("m_nID")));
				if (v == null || !str(v[1]).equals(String.valueOf(hash(r))))
					changed.add(out(table, r));
			}
			for (String id : local.keySet())
				if (find(table, "m_nID", id) == null)
					gone.add(Integer.valueOf(id));
			return new Object[] { false, changed.toArray(), gone.toArray() };
		}
		case "getPermissions": { // one row a permission, with a stable ID, as the app keeps them: granted to the user asked for or not
			Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
			for (Map<String, Object> r : table("Permissions")) {
				if (!rows.containsKey(str(r.get("m_sName")))) {
					rows.put(str(r.get("m_sName")), new LinkedHashMap<>(r));
					rows.get(str(r.get("m_sName"))).put("m_sAction", "FALSE");
				}
				if (str(r.get("user")).equals(str(p[0])))
					rows.get(str(r.get("m_sName"))).put("m_sAction", r.get("m_sAction"));
			}
			return new Object[] { true, "", out("Permissions", new ArrayList<>(rows.values())), true };
		}
		case "getFacilityReport": {
			List<Object> res = new ArrayList<>();
			for (Map<String, Object> r : assigned(str(p[0]))) {
				HashMap<String, Object> m = out("FacilityReport", r);
				m.put("worklist", out("WorkElement", select("WorkElement", "m_nParentID", r.get("m_nID"))));
				m.put("partlist", out("PartToFacilityReport", select("PartToFacilityReport", "m_nParentID", r.get("m_nID"))));
				List<Map<String, Object>> editors = select("TaskAssignment", "m_nDocumentID", r.get("m_nID"));
				editors.addAll(select("TaskAssignment", "m_nDocumentID", r.get("m_sGUID")));
				m.put("editorlist", out("TaskAssignment", editors));
				m.remove("ImageBlob");
				res.add(m);
			}
			return new Object[] { true, "", res.toArray(), true };
		}
		case "getPerson": case "getTechnicalEquipment": case "getDataValue": case "getStock": case "getStockToPart":
		case "getPart": case "getFacilityBase": case "getRFIDTag": {
			Object[] records = out(method.substring(3), table(method.substring(3)));
			for (Object r : records) // with the attributes of each record
				((Map<String, Object>) r).put("CajAttribute", out("CajAttribute", select("CajAttribute", "m_nParentID", ((Map<String, Object>) r).get("m_nID"))));
			return new Object[] { true, "", records, true };
		}
		case "updatePerson": case "updateResourceTime": case "updateTechnicalEquipment": case "updateRFIDTag": {
			List<String> guids = new ArrayList<>();
			for (Object o : (Object[]) p[3])
				guids.add("'" + put(method.substring(6), new LinkedHashMap<>((Map<String, Object>) o)).get("m_sGUID") + "'");
			if (method.equals("updateRFIDTag"))
				return true;
			return String.join(",", guids);
		}
		case "updateFacilityReport":
			for (Object o : (Object[]) p[3]) {
				Map<String, Object> r = new LinkedHashMap<>((Map<String, Object>) o);
				Object[] work = (Object[]) r.remove("worklist"), parts = (Object[]) r.remove("partlist"), editors = (Object[]) r.remove("editorlist");
				Map<String, Object> old = find("FacilityReport", "m_sGUID", r.get("m_sGUID"));
				Object oldID = old == null ? null : old.get("m_nID");
				put("FacilityReport", r);
				for (String t : new String[] { "WorkElement", "PartToFacilityReport" })
					table(t).removeAll(select(t, "m_nParentID", oldID == null ? r.get("m_nID") : oldID));
				for (Object w : work)
					put("WorkElement", new LinkedHashMap<>((Map<String, Object>) w)).put("m_nParentID", r.get("m_nID"));
				for (Object w : parts)
					put("PartToFacilityReport", new LinkedHashMap<>((Map<String, Object>) w)).put("m_nParentID", r.get("m_nID"));
				for (Object w : editors)
					put("TaskAssignment", new LinkedHashMap<>((Map<String, Object>) w));
			}
			return true;
		case "commitFacilityReportDeletion": {
			HashMap<String, Object> res = new HashMap<>();
			Object[] guids = (Object[]) p[3], workStates = (Object[]) p[5];
			for (int i = 0; i < guids.length; i++)
				res.put(str(guids[i]), DONE.contains(str(workStates[i])));
			return res;
		}
		case "checkReportAssignment": {
			List<Map<String, Object>> assigned = assigned(str(p[0]));
			List<String> gone = new ArrayList<>();
			for (String g : str(p[3]).replace("'", "").split(",")) {
				Map<String, Object> r = find("FacilityReport", "m_sGUID", g);
				if (r != null && !assigned.contains(r))
					gone.add(g);
			}
			return String.join(",", gone);
		}
		case "commitTransferFacilityReport":
			return true;
		case "getHumans": {
			List<Map<String, Object>> res = new ArrayList<>();
			for (String id : ((Map<String, Object>) p[4]).keySet())
				if (find("Human", "m_nID", id) != null)
					res.add(find("Human", "m_nID", id));
			return new Object[] { true, "", out("Human", res) };
		}
		case "getHumanData": {
			Map<String, Object> h = find("Human", "m_nID", p[3]);
			return h == null ? new HashMap<>() : out("Human", h);
		}
		case "getCommunicationData":
			return out("Communication", select("Communication", "m_nParentID", p[3]));
		case "getTreeChildren": {
			Map<String, Object> node = find("TreeNode", "m_sID", p[3]);
			if (node == null)
				return new HashMap<>();
			HashMap<String, Object> m = node(node);
			List<Object> children = new ArrayList<>();
			for (Map<String, Object> c : select("TreeNode", "m_sParentID", p[3]))
				children.add(node(c));
			m.put("Children", children.toArray());
			return m;
		}
		case "downloadDocument": {
			Map<String, Object> node = find("TreeNode", "m_sID", p[3]);
			if (node == null || str(node.get("file")).isEmpty())
				return new HashMap<>();
			String file = str(node.get("file"));
			return new HashMap<>(Map.of("data", StandInServer.class.getResourceAsStream(file).readAllBytes(),
					"ext", file.substring(file.lastIndexOf('.') + 1).toUpperCase()));
		}
		case "getDocumentChangeDate":
			return str(find("TreeNode", "m_sID", p[3]).get("m_sDateChange"));
		case "getProcessList": {
			HashMap<String, Object> processes = new HashMap<>();
			for (Map<String, Object> r : select("Process", "m_nParentID", p[3]))
				processes.put(str(r.get("m_sIdent")), str(r.get("m_sName")));
			return new Object[] { true, "", processes };
		}
		case "createFacilityItem": {
			Map<String, Object> item = put("FacilityBase", new LinkedHashMap<>(Map.of("m_nParentID", str(p[3]), "m_sName", str(p[4]),
					"m_sFacilityLocation", str(p[5]), "m_sClass", "FacilityItem")));
			item.put("m_sIdent", "E" + item.get("m_nID"));
			return new Object[] { true, "Element angelegt.", new Object[] { str(item.get("m_nID")), str(p[3]), item.get("m_sIdent") } };
		}
		case "changeFacilityItem": {
			Map<String, Object> item = find("FacilityBase", "m_nID", p[3]);
			if (item == null)
				return new Object[] { false, "Element nicht gefunden." };
			item.put("m_sName", str(p[4]));
			item.put("m_sFacilityLocation", str(p[5]));
			return new Object[] { true, "Element geändert." };
		}
		case "deleteFacilityItem": {
			boolean found = table("FacilityBase").remove(find("FacilityBase", "m_nID", p[3]));
			return new Object[] { found, found ? "Element gelöscht." : "Element nicht gefunden." };
		}
		case "getPartLotNoInStock": {
			Map<String, Object> r = stockToPart(p[3], p[4]);
			return r == null ? "" : str(r.get("m_sLotNo"));
		}
		case "getQuantInStock": {
			Map<String, Object> r = stockToPart(p[3], p[4]);
			return r == null ? "" : str(r.get("m_rQuant"));
		}
		case "execStockTransaction": {
			Map<String, Object> t = (Map<String, Object>) p[3];
			if (!login(str(p[0]), str(p[1])))
				return new Object[] { false, "Benutzername oder Passwort falsch!" };
			boolean moved = move(t.get("partID"), t.get("stockFromID"), t.get("stockToID"), Float.parseFloat(str(t.get("quant"))));
			return new Object[] { moved, moved ? "Buchung ausgeführt." : "Bestand nicht ausreichend." };
		}
		case "execFillTank": {
			Map<String, Object> t = (Map<String, Object>) p[3];
			if (!login(str(p[0]), str(p[1])))
				return new Object[] { false, "Benutzername oder Passwort falsch!" };
			for (Object tank : (Object[]) p[4]) {
				Map<String, Object> stock = find("Stock", "m_nParentID", tank);
				if (stock == null)
					stock = put("Stock", new LinkedHashMap<>(Map.of("m_nParentID", str(tank), "m_sName", "Tank " + tank, "m_sStockType", "Tank")));
				Map<String, Object> in = stockToPart(stock.get("m_nID"), t.get("partID"));
				float free = Float.parseFloat(str(find("FacilityBase", "m_nID", tank).get("capacity"))) - (in == null ? 0 : Float.parseFloat(str(in.get("m_rQuant"))));
				if (free > 0 && !move(t.get("partID"), t.get("stockFromID"), stock.get("m_nID"), free))
					return new Object[] { false, "Bestand nicht ausreichend." };
			}
			return new Object[] { true, "Befüllung ausgeführt." };
		}
		case "createMobilePart": {
			Map<String, Object> tank = put("FacilityBase", new LinkedHashMap<>(Map.of("m_sClass", "FacilityObject", "m_sName", p[2] + " " + p[5],
					"m_sIdent", str(p[5]), "m_sDescription1", str(p[3]), "capacity", "1000")));
			Map<String, Object> tag = put("RFIDTag", new LinkedHashMap<>(Map.of("m_sName", str(p[4]), "m_nParentID", str(tank.get("m_nID")),
					"m_sParentName", str(tank.get("m_sName")), "m_sParentClass", "FacilityObject", "m_sParentIdent", str(p[5]))));
			tank.put("m_sRFIDTag", str(tag.get("m_nID")));
			return new Object[] { true, "" };
		}
		case "updateStockAccountRecord": {
			List<Object> ids = new ArrayList<>();
			for (Object o : (Object[]) p[3]) {
				Map<String, Object> r = put("StockAccountRecord", new LinkedHashMap<>((Map<String, Object>) o));
				Map<String, Object> stp = stockToPart(r.get("m_nParentID"), r.get("m_cPart"));
				if (stp != null)
					stp.put("m_rQuant", String.valueOf(Float.parseFloat(str(stp.get("m_rQuant"))) + Float.parseFloat(str(r.get("m_rQuant")))));
				if (!ids.contains(str(r.get("m_sTransactionID"))))
					ids.add(str(r.get("m_sTransactionID")));
			}
			return new Object[] { true, "", ids.toArray() };
		}
		case "getRFIDToDelete": {
			List<String> guids = new ArrayList<>();
			for (Map<String, Object> r : table("RFIDTag"))
				guids.add("'" + r.get("m_sGUID") + "'");
			return String.join(",", guids);
		}
		case "getRFIDCount":
			return table("RFIDTag").size();
		case "createDocument":
			put("CajDocument", new LinkedHashMap<>((Map<String, Object>) p[3]));
			return true;
		case "transferFile": case "transferLogFiles":
			for (Object o : (Object[]) p[3]) {
				Map<String, Object> d = new LinkedHashMap<>((Map<String, Object>) o);
				File f = new File(new File(dir, "files"), new File(d.get("m_sFileName") + "." + d.get("m_sExtension")).getName());
				Files.write(f.toPath(), (byte[]) d.remove("m_cFile"));
				d.put("file", f.getName());
				put("CajDocument", d);
			}
			return true;
		case "sendMail": case "sendMails":
			put("Mail", new LinkedHashMap<>(Map.of("m_sName", method, "params", Arrays.deepToString(p))));
			return new Object[] { true };
		default:
			throw new IllegalArgumentException("unknown method " + method);
		}
	}

	/** Runs the stand-in on its own: args[0] the folder for its files, args[1] the port (0 = free). */
	public static void main(String[] args) throws Exception {
		StandInServer s = new StandInServer(new File(args.length > 0 ? args[0] : "target/standin"), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Stand-in server on " + s.config("host") + ":" + s.getPort() + ", config file "
				+ s.writeConfigFile(new File(s.dir, "standin.caj")) + ", since " + new SimpleDateFormat("HH:mm:ss").format(new Date()));
	}
}
