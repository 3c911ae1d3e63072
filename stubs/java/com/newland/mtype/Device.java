// Stand-in for the Newland reader SDK's Device (com.newland.mtype, not in the tree): the connected reader and its modules.
package com.newland.mtype;

import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.external.me11.ME11External;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

public class Device {
	private final Map<ModuleType, Object> modules = new EnumMap<ModuleType, Object>(ModuleType.class);
	private final ME11External me11 = new ME11External();
	private DeviceConnParams bundle;
	private Date date;

	public Device() {
		EmvModule emv = new EmvModule();
		modules.put(ModuleType.COMMON_CARDREADER, new CardReader());
		modules.put(ModuleType.COMMON_SWIPER, new Swiper());
		modules.put(ModuleType.COMMON_EMV, emv);
		modules.put(ModuleType.COMMON_ME11EMV, emv);
		modules.put(ModuleType.COMMON_QPBOC, new QPBOCModule());
		modules.put(ModuleType.COMMON_PININPUT, new PinInput());
		modules.put(ModuleType.COMMON_LCD, new LCD());
		modules.put(ModuleType.COMMON_PRINTER, new Printer());
	}

	@SuppressWarnings("unchecked")
	public <T> T getStandardModule(ModuleType type) {
		return (T) modules.get(type);
	}

	public Object getExModule(String name) {
		return "ME11_EXTERNAL".equals(name) ? me11 : null;
	}

	public DeviceInfo getDeviceInfo() {
		return new DeviceInfo();
	}

	public void reset() {
		cancelCurrentExecute();
	}

	public void setBundle(DeviceConnParams bundle) {
		this.bundle = bundle;
	}

	public void setDeviceDate(Date date) {
		this.date = date;
	}

	public void cancelCurrentExecute() {
		((CardReader) modules.get(ModuleType.COMMON_CARDREADER)).cancelCardRead();
		((PinInput) modules.get(ModuleType.COMMON_PININPUT)).cancelPinInput();
	}
}
