/*
 * Holds one discovered service: five identity values fixed at construction, plus resolution
 * details such as host, port, TXT entries, record type, class, data, TTL, IP, uuid and a time.
 * Instances come only through Builder, which takes the identity values up front. A second Builder
 * constructor starts from an existing service, so a resolved copy can be made with more fields
 * filled in. The service has getters only, so nothing is changed after build except through the
 * map and byte array it shares.
 */
package com.zentalia.bonjour.model;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class ZentaLiaService {
	private final int flags;
	private final int ifIndex;
	private final String serviceName;
	private final String regType;
	private final String domain;
	private String fullName;
	private String hostName;
	private int port;
	private Map<String, String> txtRecord;
	private int rrtype;
	private int rrclass;
	private byte[] rdata;
	private int ttl;
	private String ip;
	private String uuid;
	private Date time;
	/**
	 * One formatter shared by every instance for formatTime and toString, using the default time
	 * zone and locale.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public int getFlags() {
		return flags;
	}

	public int getIfIndex() {
		return ifIndex;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getRegType() {
		return regType;
	}

	public String getDomain() {
		return domain;
	}

	public String getFullName() {
		return fullName;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPort() {
		return port;
	}

	public int getRrtype() {
		return rrtype;
	}

	public int getRrclass() {
		return rrclass;
	}

	public byte[] getRdata() {
		return rdata;
	}

	public String getIp() {
		return ip;
	}

	public String getUuid() {
		return uuid;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * Returns an empty string when no time was set, whereas toString prints "null" in that case.
	 */
	public String formatTime() {
		if (time == null) {
			return "";
		}
		return dateFormat.format(time);
	}

	/**
	 * Prints rdata through Arrays.toString so the byte values appear rather than the array
	 * identity; txtRecord uses the map's own toString.
	 */
	@Override
	public String toString() {
		return "ZentaLiaService{" +
				"flags=" + flags +
				", ifIndex=" + ifIndex +
				", serviceName='" + serviceName + '\'' +
				", regType='" + regType + '\'' +
				", domain='" + domain + '\'' +
				", fullName='" + fullName + '\'' +
				", hostName='" + hostName + '\'' +
				", port=" + port +
				", txtRecord=" + txtRecord +
				", rrtype=" + rrtype +
				", rrclass=" + rrclass +
				", rdata=" + Arrays.toString(rdata) +
				", ttl=" + ttl +
				", ip='" + ip + '\'' +
				", uuid='" + uuid + '\'' +
				", time=" + (time == null ? "null" : dateFormat.format(time)) +
				'}';
	}

	/**
	 * Protected, so callers outside the package or a subclass must go through Builder. Each field
	 * is copied from the builder, so later builder calls do not change this instance, though
	 * txtRecord and rdata stay the same objects.
	 */
	protected ZentaLiaService(Builder builder) {
		this.flags = builder.flags;
		this.ifIndex = builder.ifIndex;
		this.serviceName = builder.serviceName;
		this.regType = builder.regType;
		this.domain = builder.domain;
		this.fullName = builder.fullName;
		this.hostName = builder.hostName;
		this.port = builder.port;
		this.txtRecord = builder.txtRecord;
		this.rrtype = builder.rrtype;
		this.rrclass = builder.rrclass;
		this.rdata = builder.rdata;
		this.ttl = builder.ttl;
		this.ip = builder.ip;
		this.uuid = builder.uuid;
		this.time = builder.time;
	}

	/**
	 * Mirrors every service field; only the five identity values are final, and the rest default
	 * to 0 or null until a setter runs.
	 */
	public static class Builder {
		private final int flags;
		private final int ifIndex;
		private final String serviceName;
		private final String regType;
		private final String domain;
		private String fullName;
		private String hostName;
		private int port;
		private Map<String, String> txtRecord;
		private int rrtype;
		private int rrclass;
		private byte[] rdata;
		private int ttl;
		private String ip;
		private String uuid;
		private Date time;

		/**
		 * The five identity values have no setters and can be given only here or copied from an
		 * existing service.
		 */
		public Builder(int flags, int ifIndex, String serviceName, String regType, String domain) {
			this.flags = flags;
			this.ifIndex = ifIndex;
			this.serviceName = serviceName;
			this.regType = regType;
			this.domain = domain;
		}

		/**
		 * Copies every field reference from s, including the same txtRecord map and rdata array,
		 * so a resolver can add details while keeping the identity.
		 */
		public Builder(ZentaLiaService s) {
			this.flags = s.flags;
			this.ifIndex = s.ifIndex;
			this.serviceName = s.serviceName;
			this.regType = s.regType;
			this.domain = s.domain;
			this.fullName = s.fullName;
			this.hostName = s.hostName;
			this.port = s.port;
			this.txtRecord = s.txtRecord;
			this.rrtype = s.rrtype;
			this.rrclass = s.rrclass;
			this.rdata = s.rdata;
			this.ttl = s.ttl;
			this.ip = s.ip;
			this.uuid = s.uuid;
			this.time = s.time;
		}

		public Builder setFullName(String fullName) {
			this.fullName = fullName;
			return this;
		}

		public Builder setHostName(String hostName) {
			this.hostName = hostName;
			return this;
		}

		public Builder setPort(int port) {
			this.port = port;
			return this;
		}

		public Builder setTxtRecord(Map<String, String> txtRecord) {
			this.txtRecord = txtRecord;
			return this;
		}

		public Builder setRrtype(int rrtype) {
			this.rrtype = rrtype;
			return this;
		}

		public Builder setRrclass(int rrclass) {
			this.rrclass = rrclass;
			return this;
		}

		public Builder setRdata(byte[] rdata) {
			this.rdata = rdata;
			return this;
		}

		public Builder setTtl(int ttl) {
			this.ttl = ttl;
			return this;
		}

		public Builder setIp(String ip) {
			this.ip = ip;
			return this;
		}

		public Builder setUuid(String uuid) {
			this.uuid = uuid;
			return this;
		}

		public Builder setTime(Date time) {
			this.time = time;
			return this;
		}

		/**
		 * Each call creates a new service from the current builder state, so one builder can
		 * produce several services.
		 */
		public ZentaLiaService build() {
			return new ZentaLiaService(this);
		}
	}
}
