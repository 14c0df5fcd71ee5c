/*
 * Stand-in for the phone's equalizer on the global output (session 0), which Robolectric lacks: a
 * Robolectric shadow of android.media.audiofx.Equalizer, applied to every test and run by
 * robolectric.properties. It answers a level range of -1500 to 1500 mB, five bands and four named
 * presets; choosing a preset sets the bands to that preset's levels. Each equalizer is listed in
 * ShadowAudioEffect.getAudioEffects() until it is released.
 */
package stubs;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowAudioEffect {

	/**
	 * The range is fixed here; on a device, Equalizer.getBandLevelRange reports whatever the
	 * hardware effect supports.
	 */
	static final short MIN_LEVEL = -1500;
	static final short MAX_LEVEL = 1500;
	// Centre frequencies in mHz, as Android gives them.
	static final int[] CENTER_FREQUENCIES = { 60000, 230000, 910000, 3600000, 14000000 };
	/**
	 * Fixed here, whereas a device supplies its own preset count, names and levels, so the app's
	 * Normal, Classical, Flat and Rock cycle holds only under this shadow.
	 */
	static final String[] PRESET_NAMES = { "Normal", "Classical", "Flat", "Rock" };
	static final short[][] PRESET_LEVELS = {
			{ 300, 0, 0, 0, 300 },
			{ 500, 300, -200, 400, 400 },
			{ 0, 0, 0, 0, 0 },
			{ 500, 300, -100, 300, 500 } };

	private static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
	}

	@RealObject
	private Equalizer equalizer;

	/**
	 * Builds the equalizer, then lists it in ShadowAudioEffect.getAudioEffects() until it is
	 * released, as ShadowAudioEffect's setup, which lacks Android 15's form, would.
	 */
	@Implementation
	protected void __constructor__(int priority, int audioSession) {
		Shadow.invokeConstructor(Equalizer.class, equalizer, ClassParameter.from(int.class, priority), ClassParameter.from(int.class, audioSession));
		native_setup(equalizer, null, null, priority, audioSession, null, null, null);
	}

	/**
	 * Stores the parameter as the device would; choosing a preset also stores its band levels.
	 */
	@Override
	protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
		int status = super.native_setParameter(psize, param, vsize, value);
		if (status == 0 && ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
			short[] levels = PRESET_LEVELS[ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0)];
			for (int band = 0; band < levels.length; band++) {
				byte[] key = buffer(8).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band).array();
				super.native_setParameter(key.length, key, 2, buffer(2).putShort(levels[band]).array());
			}
		}
		return status;
	}

	/**
	 * Answers the parameters that were never set: the device's fixed properties, and 0 mB for a band.
	 */
	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
		ByteBuffer keyBuffer = key.duplicate().order(ByteOrder.nativeOrder());
		ByteBuffer value;
		switch (keyBuffer.getInt(0)) {
		case Equalizer.PARAM_NUM_BANDS:
			value = buffer(2).putShort((short) CENTER_FREQUENCIES.length);
			break;
		case Equalizer.PARAM_LEVEL_RANGE:
			value = buffer(4).putShort(MIN_LEVEL).putShort(MAX_LEVEL);
			break;
		case Equalizer.PARAM_BAND_LEVEL:
			value = buffer(2).putShort((short) 0);
			break;
		case Equalizer.PARAM_CENTER_FREQ:
			value = buffer(4).putInt(CENTER_FREQUENCIES[keyBuffer.getInt(4)]);
			break;
		case Equalizer.PARAM_GET_NUM_OF_PRESETS:
			value = buffer(2).putShort((short) PRESET_NAMES.length);
			break;
		case Equalizer.PARAM_GET_PRESET_NAME:
			// Zero-terminated, as the Equalizer constructor reads it.
			byte[] name = PRESET_NAMES[keyBuffer.getInt(4)].getBytes();
			value = buffer(name.length + 1).put(name).put((byte) 0);
			break;
		default:
			return Optional.empty();
		}
		value.flip();
		return Optional.of(value);
	}
}
