/*
 * An interleaved float PCM buffer whose constructor rejects a bad rate, channel count or sample
 * length. Its operations return new buffers, or the same instance when nothing changes: peak
 * normalization, gain scaling, and conversion to stereo at 44100 Hz. Each operation calls the
 * given Action once at the start and again every 65536 samples or frames, giving the caller a
 * periodic hook during long loops.
 */
package app.dream;

import androidx.activity.ActivityCompatUnreachable;
import functions.Action;

public final class PcmAudio {

   public final int sampleRate;

   public final int channels;

   public final float[] samples;

   public PcmAudio(int sampleRate, int channels, float[] samples) {
      samples.getClass();
      this.sampleRate = sampleRate;
      this.channels = channels;
      this.samples = samples;
      // The fields are assigned before validation. throw null ends the constructor even if fail
      // returns.
      if(sampleRate <= 0) {
         ActivityCompatUnreachable.fail("sampleRate must be positive");
         throw null;
      } else if(channels <= 0) {
         ActivityCompatUnreachable.fail("channels must be positive");
         throw null;
      } else if(samples.length % channels != 0) {
         ActivityCompatUnreachable.fail("samples must be interleaved by channel");
         throw null;
      }
   }

   public static PcmAudio normalizePeak(PcmAudio audio, Action action) {
      action.invoke();
      int length = audio.samples.length;
      float peak = 0.0F;

      for(int i = 0; i < length; ++i) {
         // The mask is zero at i = 0, 65536, 131072 and so on, so the Action runs once per 65536
         // samples.
         if(('\uffff' & i) == 0) {
            action.invoke();
         }

         peak = Math.max(peak, Math.abs(audio.samples[i]));
      }

      // A peak at or below 1e-5 returns the same instance. Otherwise the audio is scaled so the
      // loudest sample becomes 0.98; for example, a peak of 0.5 gives a factor of 1.96.
      return peak <= 1.0E-5F ? audio : audio.scale(0.98F / peak, action);
   }

   public final int frameCount()  {
      return this.samples.length / this.channels;
   }

   // Converts to two channels and resamples to 44100 Hz by linear interpolation.
   public final PcmAudio toStereo44100(Action action) {
      action.invoke();
      int channelCount = this.channels;
      PcmAudio pcmaudio = this;
      if(2 != channelCount) {
         float[] stereo = new float[this.frameCount() * 2];
         int frames = this.frameCount();

         for(int frame = 0; frame < frames; ++frame) {
            if((frame & '\uffff') == 0) {
               action.invoke();
            }

            for(int channel = 0; channel < 2; ++channel) {
               float[] source = this.samples;
               // Mono is duplicated into both channels, so [a, b] becomes [a, a, b, b]. With three
               // or more channels, the first two are kept.
               stereo[frame * 2 + channel] = channelCount == 1?source[frame]:(channel < channelCount?source[frame * channelCount + channel]:source[frame * channelCount + channelCount - 1]);
            }
         }

         pcmaudio = new PcmAudio(this.sampleRate, 2, stereo);
      }

      int rate = pcmaudio.sampleRate;
      // Empty audio skips resampling and keeps its original rate.
      if(44100 != rate && pcmaudio.frameCount() != 0) {
         // For example, 48000 frames at 48000 Hz give 44100 output frames. Any non-empty input
         // produces at least one frame.
         int outFrames = Math.max(1, (int)((long)pcmaudio.frameCount() * 44100L / (long)rate));
         int outChannels = pcmaudio.channels;
         float[] resampled = new float[outFrames * outChannels];
         // step is the number of input frames per output frame; for 48000 Hz it is about 1.088.
         double step = (double)rate / 44100.0D;

         for(int frame = 0; frame < outFrames; ++frame) {
            if((frame & '\uffff') == 0) {
               action.invoke();
            }

            double position = (double)frame * step;
            // Clamping both indices to the last frame makes output near the end repeat the final
            // frame instead of reading past the array.
            int lower = Math.min(pcmaudio.frameCount() - 1, (int)Math.floor(position));
            int upper = Math.min(pcmaudio.frameCount() - 1, lower + 1);
            float fraction = (float)(position - (double)lower);

            for(int channel = 0; channel < outChannels; ++channel) {
               float[] source = pcmaudio.samples;
               float low = source[lower * outChannels + channel];
               float high = source[upper * outChannels + channel];
               resampled[frame * outChannels + channel] = (high - low) * fraction + low;
            }
         }

         pcmaudio = new PcmAudio(44100, outChannels, resampled);
      }

      return pcmaudio;
   }

   public final PcmAudio scale(float f, Action action) {
      action.invoke();
      // A factor of exactly 1 returns this instance without copying.
      if(f == 1.0F) {
         return this;
      } else {
         int i = this.samples.length;
         float[] f2 = new float[i];

         for(int index = 0; index < i; ++index) {
            if((index & '\uffff') == 0) {
               action.invoke();
            }

            f2[index] = this.samples[index] * f;
         }

         return new PcmAudio(this.sampleRate, this.channels, f2);
      }
   }
}
