/*
 * Builds the catalogue of filter presets and groups their ids by category for display. loadPresets
 * walks eight category blocks in a fixed order. Within a block, each preset clears one shared
 * Params object and fills it with that preset's keys. It then pairs those Params with an effect
 * object in a FilterEntry and registers the entry in FilterRegistry under the preset id. Most
 * presets also append their id to the category's list, and the finished list goes into
 * presetsByCategory. Several presets name other presets by id through string params, so those ids
 * and the blocks that register them must stay in step.
 */
package com.draretra.bonfire.effect;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector3;
import com.draretra.bonfire.effect.pass.ColorConversion;
import com.draretra.bonfire.effect.pass.GaussianBlur;
import com.draretra.bonfire.effect.pass.Stylize;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Holds only static state and one static loader. Callers read presetsByCategory for the listed ids
 * and go to FilterRegistry for the entries themselves.
 */
public class FilterPresets {
	/**
	 * Maps a category name to the ids shown in that category. Because it is a LinkedHashMap,
	 * iteration follows the order of first insertion: orientation, enhance, effect, art, tone,
	 * noir, glass, pop. Re-putting an existing key replaces its list but keeps its original
	 * position. Entries registered without a list.add are reachable only through FilterRegistry.
	 */
	static public LinkedHashMap<String, ArrayList<String>> presetsByCategory = new LinkedHashMap<String, ArrayList<String>>();

	/**
	 * Registers every preset and fills presetsByCategory in one pass. Ids used as background or
	 * pre-effect references are registered in blocks earlier in this method, with one exception:
	 * the art block registers its impressionist presets after the surrealism presets that name
	 * them. Each preset's label is looked up in the given bundle, apart from the internal ones,
	 * which use empty strings.
	 */
	static public void loadPresets(com.badlogic.gdx.utils.I18NBundle bundle) {
		// One Params instance serves every preset in the method. Each block clears it, puts its
		// own keys and hands it to both the effect constructor and FilterEntry, and the next block
		// clears it again. Whether an entry keeps its own copy of these values is decided by those
		// constructors, not here.
		Params p1 = new Params();
		// The same local is reassigned before each category block and is used only as the key for
		// presetsByCategory at the end of each block.
		String category = "orientation";
		{
			IconItem icon = IconRegistry.icons.get(category);
			// Each category builds a fresh list. It holds only the ids explicitly added inside the
			// block, in block order, which is the order the category will present them.
			ArrayList<String> list = new ArrayList<String>();
			{ String filterId = "orientation.custom";
				// The filter id itself is the argument to bundle.get, so renaming an id also changes
				// what is passed there.
				String label = bundle.get(filterId);
				// The icon path is the id plus ".png", for example "orientation.custom.png".
				// Renaming an id therefore also renames the icon file it expects.
				String icon_path = filterId+".png";
				// The custom orientation uses value 0 and is registered but not added to the list.
				// Each orientation preset puts a different value, so the number, not the id, is
				// what distinguishes the Rotation effects.
				p1.clear(); p1.put("orientation", 0);
				// FilterEntry takes the id, the label, the Params, the effect built from the same
				// Params, and the icon path, in that order. Every block in this method keeps that
				// argument order.
				FilterEntry p = new FilterEntry(filterId, label, p1, new Rotation(p1), icon_path);
				// Registering under filterId makes the preset reachable by that string. Other
				// presets rely on this when they refer to ids such as "orientation.normal" in
				// their params.
				FilterRegistry.register(filterId, p);
			};

			{ String filterId = "orientation.normal";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				// The normal orientation, value 1, is registered but not listed. It is still used:
				// pop.comic3 names "orientation.normal" as its background effect.
				p1.clear(); p1.put("orientation", 1);
				FilterEntry p = new FilterEntry(filterId, label, p1, new Rotation(p1), icon_path);
				FilterRegistry.register(filterId, p);
			};
			
			{ String filterId = "orientation.rotate270";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				// This is the first orientation preset to be listed, with value 8. Only four of
				// the seven orientation presets reach the category list: rotate270, rotate90,
				// fliphorizontal and flipvertical.
				p1.clear(); p1.put("orientation", 8);
				FilterEntry p = new FilterEntry(filterId, label, p1, new Rotation(p1), icon_path);
				FilterRegistry.register(filterId, p);
				// new String creates a distinct String object equal to filterId. Lookups by equals
				// match the registered id, but comparisons by identity would not.
				list.add(new String(filterId));
			};
			{ String filterId = "orientation.rotate90";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				// Value 6, listed second in the category after rotate270.
				p1.clear(); p1.put("orientation", 6);
				FilterEntry p = new FilterEntry(filterId, label, p1, new Rotation(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};	
			{ String filterId = "orientation.rotate180";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				// Value 3. Like custom and normal, this preset is registered without a list.add,
				// so it does not appear in the orientation list.
				p1.clear(); p1.put("orientation", 3);
				FilterEntry p = new FilterEntry(filterId, label, p1, new Rotation(p1), icon_path);
				FilterRegistry.register(filterId, p);
			};
			{ String filterId = "orientation.fliphorizontal";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				// Value 2, listed third.
				p1.clear(); p1.put("orientation", 2);
				FilterEntry p = new FilterEntry(filterId, label, p1, new Rotation(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};	
			{ String filterId = "orientation.flipvertical";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				// Value 4, listed last, which makes the orientation list rotate270, rotate90,
				// fliphorizontal, flipvertical.
				p1.clear(); p1.put("orientation", 4);
				FilterEntry p = new FilterEntry(filterId, label, p1, new Rotation(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};	
			// Stores this category's list under a fresh String key. Being first inserted,
			// "orientation" stays first in the map's iteration order.
			presetsByCategory.put(new String(category), list);
		}
		// The enhance block registers nine presets and lists eight of them. The internal blur
		// preset at its end is left out of the list.
		category = "enhance";
		{
			IconItem i = IconRegistry.icons.get(category);
			// Collects the eight visible enhance ids in block order, vibrance through shadow.
			ArrayList<String> list = new ArrayList<String>();
			{ String filterId = "enhance.vibrance";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				// No keys follow the clear, so DoubleGain is constructed with an empty Params. The
				// same holds for every listed enhance preset.
				p1.clear();
				// Each enhance id is tied to the effect class named in its block. That class, not
				// the id, decides what the preset does.
				FilterEntry p = new FilterEntry(filterId, label, p1, new DoubleGain(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "enhance.brightness";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Brightness here is built on LinearFilter, not on the Brightness class, which the
				// shadow preset uses further down.
				FilterEntry p = new FilterEntry(filterId, label, p1, new LinearFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};

			{ String filterId = "enhance.contrast";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Contrast uses ContrastProcessor with empty Params.
				FilterEntry p = new FilterEntry(filterId, label, p1, new ContrastProcessor(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "enhance.saturation";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// The saturation id is paired with an Exposure effect.
				FilterEntry p = new FilterEntry(filterId, label, p1, new Exposure(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "enhance.rgb";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// RgbGain, again with no keys set.
				FilterEntry p = new FilterEntry(filterId, label, p1, new RgbGain(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "enhance.temperature";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// The temperature id is paired with an Inverse effect.
				FilterEntry p = new FilterEntry(filterId, label, p1, new Inverse(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};

			{ String filterId = "enhance.highlight";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// ShadowHighlight backs the highlight id.
				FilterEntry p = new FilterEntry(filterId, label, p1, new ShadowHighlight(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "enhance.shadow";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// The shadow id is built on the Brightness class, with empty Params like the rest
				// of this block.
				FilterEntry p = new FilterEntry(filterId, label, p1, new Brightness(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			// internal preset used as a background effect, not listed in the category
			{ String filterId = "enhance.quickblur1";
				// An empty label and icon path mean no bundle key is read, so this internal preset
				// needs no entry in the bundle.
				String label = "";
				String icon_path = "";
				p1.clear();
				// 1f/16.f evaluates to 0.0625. Both operands are floats, so no integer division
				// happens.
				p1.put("param.scale", 1f/16.f);
				// The blur radius is chosen from the GaussianBlur.Radius enum rather than given as
				// a number.
				p1.put("gaussianblur.radius", GaussianBlur.Radius.Radius5);
				// Built on Blur and registered without a list.add. All eleven glass.blur presets
				// later name "enhance.quickblur1" as their background effect, so this block must
				// run before the glass block registers them.
				FilterEntry p = new FilterEntry(filterId, label, p1, new Blur(p1), icon_path);
				FilterRegistry.register(filterId, p);
			};
			
			// "enhance" becomes the second key in iteration order, with eight ids in its list.
			presetsByCategory.put(new String(category), list);
			
		}
		
		// The category key and the id prefix are independent. This block lists several ids that
		// start with "art." alongside "effect." ids, and only the list they are added to decides
		// their category.
		category = "effect";
		{
			IconItem icon = IconRegistry.icons.get(category);
			// Collects eight ids: two blend presets, three selfie presets, and three abstraction
			// presets.
			ArrayList<String> list = new ArrayList<String>();
			{ String filterId = "art.face1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// BlendEffect reads its mode from "param.blend_mode". art.face1 uses
				// Stylize.Mode.Constant and art.face2 uses Stylize.Mode.Face. art.face1 is also
				// named as the background effect of pop.comic1.
				p1.put("param.blend_mode", Stylize.Mode.Constant);
				FilterEntry p = new FilterEntry(filterId, label, p1, new BlendEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "art.face2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Same effect class as art.face1; only the Stylize mode differs.
				p1.put("param.blend_mode", Stylize.Mode.Face);
				FilterEntry p = new FilterEntry(filterId, label, p1, new BlendEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "effect.selfie1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// The three selfie presets differ only in this one float, -0.5f, 0.f and 0.5f in
				// block order, all passed to a Selfie effect.
				p1.put("param.effect.selfie.param", -0.5f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new Selfie(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "effect.selfie2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// The middle value of the selfie series, 0.f.
				p1.put("param.effect.selfie.param", 0.f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new Selfie(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "effect.selfie3";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// The highest value of the selfie series, 0.5f.
				p1.put("param.effect.selfie.param", 0.5f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new Selfie(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "art.80s";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// art.80s sets five abstraction keys: CRAYON mode, sigma_d 3.0, small_loop 1, a
				// white fill colour of (1,1,1), and fillThresh 0.8. pop.comic2 refers to this
				// preset by id as its background.
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.CRAYON);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				// Colour vectors in this file are three floats per channel. Here all three are 1,
				// the top of the 0 to 1 range produced elsewhere by dividing 8-bit values by 255.
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "art.sketch_soft";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// The soft sketch sets only mode, sigma_d and small_loop, with no fill colour or
				// threshold keys, unlike art.80s above.
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_SOFT);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "art.twist";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// The twist preset uses Bilateral mode with a smaller sigma_d of 1.5f and a larger
				// small_loop of 4. The other abstraction presets in this block use 3.0f and 1.
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Bilateral);
				p1.put( "effectAbstraction.sigma_d", 1.5f);
				p1.put( "effectAbstraction.small_loop", 4);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			// "effect" becomes the third key in the map's order.
			presetsByCategory.put(new String(category), list);
			
		}
		
		// The art block registers nineteen presets and lists seventeen. The two internal
		// impressionist presets are registered without a list.add.
		category = "art";
		{
			IconItem icon = IconRegistry.icons.get(category);
			// The listed ids run in block order: art.color1, four oil paintings, five surrealism
			// paintings, four impressionist presets, and three abstract paintings.
			ArrayList<String> list = new ArrayList<String>();
			{ String filterId = "art.color1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// art.color1 is built on Glow with empty Params.
				FilterEntry p = new FilterEntry(filterId, label, p1, new Glow(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "art.oilpainting1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// The oil painting series share Sobel gradients and dithering on and vary only
				// "art.scale_r": 5, 3, 7 and 9 for oilpainting1 to 4.
				p1.put("art.scale_r", 5.f);
				p1.put("param.gradient_map_type",  BrushStrokes.GradientMapType.Sobel);
				p1.put("art.enable_dither", true);
				// Oil paintings and abstract paintings both use BrushStrokes. The abstract
				// paintings switch the gradient map to Smoothed_Structure_Tensor.
				FilterEntry p = new FilterEntry(filterId, label, p1, new BrushStrokes(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "art.oilpainting2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Scale 3.0f, the smallest in the oil painting series.
				p1.put("art.scale_r", 3.0f);
				p1.put("param.gradient_map_type",  BrushStrokes.GradientMapType.Sobel);
				p1.put("art.enable_dither", true);
				FilterEntry p = new FilterEntry(filterId, label, p1, new BrushStrokes(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			p1.put("param.gradient_map_type",  BrushStrokes.GradientMapType.Sobel);	
			{ String filterId = "art.oilpainting3";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				// The clear at the start of this block empties p1, so this preset keeps only the
				// keys put after it: scale 7 and dithering on.
				p1.clear();
				p1.put("art.scale_r", 7.f);
				p1.put("art.enable_dither", true);
				FilterEntry p = new FilterEntry(filterId, label, p1, new BrushStrokes(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "art.oilpainting4";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Scale 9, with the gradient map type set explicitly as in oilpainting1 and 2.
				p1.put("art.scale_r", 9.f);
				p1.put("param.gradient_map_type",  BrushStrokes.GradientMapType.Sobel);
				p1.put("art.enable_dither", true);
				FilterEntry p = new FilterEntry(filterId, label, p1, new BrushStrokes(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "art.surrealism_painting1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// "effectSurrealism.pre_effect" holds a preset id as a string. art.impressionist2
				// through art.impressionist6 are registered further down this same block, after
				// the surrealism entries. Renaming any of them means updating these strings as
				// well.
				p1.put("effectSurrealism.pre_effect", "art.impressionist2");
				// Only surrealism_painting1 to 3 set "param.key.slow_online_param" to true.
				// Paintings 4 and 5 set just the pre-effect id.
				p1.put("param.key.slow_online_param",  true);
				FilterEntry p = new FilterEntry(filterId, label, p1, new Surrealism(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "art.surrealism_painting2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Points to the listed impressionist4 preset, whose scale is 7.
				p1.put("effectSurrealism.pre_effect", "art.impressionist4");
				p1.put("param.key.slow_online_param",  true);
				FilterEntry p = new FilterEntry(filterId, label, p1, new Surrealism(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "art.surrealism_painting3";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Points to impressionist3, whose scale is 9.
				p1.put("effectSurrealism.pre_effect", "art.impressionist3");
				p1.put("param.key.slow_online_param",  true);
				FilterEntry p = new FilterEntry(filterId, label, p1, new Surrealism(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "art.surrealism_painting4";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Points to art.impressionist5, one of the two unlisted presets that exist only to
				// be named here.
				p1.put("effectSurrealism.pre_effect", "art.impressionist5");
				FilterEntry p = new FilterEntry(filterId, label, p1, new Surrealism(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "art.surrealism_painting5";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Points to art.impressionist6, the other unlisted pre-effect.
				p1.put("effectSurrealism.pre_effect", "art.impressionist6");
				FilterEntry p = new FilterEntry(filterId, label, p1, new Surrealism(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "art.impressionist1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// The impressionist presets use ImpressionistEffect with dithering off. They vary
				// scale and gradient type: impressionist1 uses Sobel at 5, and impressionist2 to 4
				// use Smoothed_Structure_Tensor at 5, 9 and 7.
				p1.put("art.scale_r", 5.0f);
				p1.put("param.gradient_map_type",  BrushStrokes.GradientMapType.Sobel);
				p1.put("art.enable_dither", false);
				FilterEntry p = new FilterEntry(filterId, label, p1, new ImpressionistEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "art.impressionist2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put("art.scale_r", 5.f);
				// Same scale as impressionist1, but with Smoothed_Structure_Tensor gradients.
				// surrealism_painting1 uses this preset as its pre-effect.
				p1.put("param.gradient_map_type",  BrushStrokes.GradientMapType.Smoothed_Structure_Tensor);
				p1.put("art.enable_dither", false);
				FilterEntry p = new FilterEntry(filterId, label, p1, new ImpressionistEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "art.impressionist3";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// The largest impressionist scale, 9.0f, named by surrealism_painting3.
				p1.put("art.scale_r", 9.0f);
				p1.put("param.gradient_map_type",  BrushStrokes.GradientMapType.Smoothed_Structure_Tensor);
				p1.put("art.enable_dither", false);
				FilterEntry p = new FilterEntry(filterId, label, p1, new ImpressionistEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "art.impressionist4";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Scale 7.0f, named by surrealism_painting2.
				p1.put("art.scale_r", 7.0f);
				p1.put("param.gradient_map_type",  BrushStrokes.GradientMapType.Smoothed_Structure_Tensor);
				p1.put("art.enable_dither", false);
				FilterEntry p = new FilterEntry(filterId, label, p1, new ImpressionistEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			// internal presets used as surrealism pre-effects, not listed in the category
			{ String filterId = "art.impressionist5";
				// Empty label and icon path skip the bundle lookup, matching enhance.quickblur1's
				// handling of internal presets.
				String label = "";
				String icon_path = "";
				p1.clear();
				p1.put("art.scale_r", 9.0f);
				p1.put("param.gradient_map_type",  BrushStrokes.GradientMapType.Smoothed_Structure_Tensor);
				p1.put("art.enable_dither", false);
				// This preset matches impressionist3's keys and adds "param.online" = 0.3f, the
				// only thing that sets it apart.
				p1.put("param.online", 0.3f);
				// Holding the effect in a local first has the same result as constructing it
				// inline in the FilterEntry call.
				ImpressionistEffect effect = new ImpressionistEffect(p1);
				FilterEntry p = new FilterEntry(filterId, label, p1, effect, icon_path);
				FilterRegistry.register(filterId, p);
			};
			{ String filterId = "art.impressionist6";
				String label = "";
				String icon_path = "";
				p1.clear();
				p1.put("art.scale_r", 5.f);
				p1.put("param.gradient_map_type",  BrushStrokes.GradientMapType.Smoothed_Structure_Tensor);
				p1.put("art.enable_dither", false);
				// Matches impressionist2's keys plus "param.online" = -0.2f. It is the pre-effect
				// of surrealism_painting5.
				p1.put("param.online", -0.2f);
				ImpressionistEffect effect = new ImpressionistEffect(p1);
				FilterEntry p = new FilterEntry(filterId, label, p1, effect, icon_path);
				FilterRegistry.register(filterId, p);
			};
			
			{ String filterId = "art.abstract_painting1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// The abstract paintings use BrushStrokes with Smoothed_Structure_Tensor gradients
				// and dithering on, at scales 5, 7 and 9 for paintings 1 to 3.
				p1.put("art.scale_r", 5.0f);
				p1.put("param.gradient_map_type",  BrushStrokes.GradientMapType.Smoothed_Structure_Tensor);
				p1.put("art.enable_dither", true);
				FilterEntry p = new FilterEntry(filterId, label, p1, new BrushStrokes(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "art.abstract_painting2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put("art.scale_r", 7.f);
				p1.put("param.gradient_map_type",  BrushStrokes.GradientMapType.Smoothed_Structure_Tensor);
				p1.put("art.enable_dither", true);
				FilterEntry p = new FilterEntry(filterId, label, p1, new BrushStrokes(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "art.abstract_painting3";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Scale 9, the last and largest of the abstract painting series.
				p1.put("art.scale_r", 9.f);
				p1.put("param.gradient_map_type",  BrushStrokes.GradientMapType.Smoothed_Structure_Tensor);
				p1.put("art.enable_dither", true);
				FilterEntry p = new FilterEntry(filterId, label, p1, new BrushStrokes(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			// "art" becomes the fourth key. Its list holds seventeen ids and excludes
			// impressionist5 and 6.
			presetsByCategory.put(new String(category), list);
		}
		
		// The tone block lists all eighteen presets it registers, including one id with the "art."
		// prefix.
		category = "tone";
		{
			IconItem icon = IconRegistry.icons.get(category);
			// Block order gives blackwhite, sketch_hard, then the split-tone presets browncream
			// through tone.c10.
			ArrayList<String> list = new ArrayList<String>();
			{ String filterId = "tone.blackwhite";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// tone.blackwhite is the only tone preset built on ColorConversion, selecting
				// RGB2GRAY through "core.colorconversiontype".
				p1.put("core.colorconversiontype", ColorConversion.Conversion.RGB2GRAY);
				FilterEntry p = new FilterEntry(filterId, label, p1, new ColorConversion(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "art.sketch_hard";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				// This preset uses fillThresh 1.1f, while art.80s and the split-tone presets use
				// 0.8f and every noir preset uses 0.3f.
				p1.put( "effectAbstraction.fillThresh", 1.1f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "tone.browncream";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Every split-tone preset repeats the same five abstraction keys and differs only
				// in the two "filterSplitTone" colours set after them.
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				// Colours are given as 8-bit channel values over 255 with a float operand. For
				// example, 99/255.f is about 0.388 and 28.f/255 about 0.110. If both operands were
				// ints, each channel would truncate to 0.
				p1.put( "filterSplitTone.shadow", new Vector3 (99/255.f, 68.f/255, 28.f/255));
				// A 1 channel equals 255/255. Here the highlight is (1, about 0.961, about 0.847).
				p1.put( "filterSplitTone.highlight", new Vector3 (1,245/255.f, 216/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "tone.bluewhite";
				String label = bundle.get(filterId);
				// tone.bluewhite is reused by glass.mag6 as its background effect.
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				// Shadow (42, 68, 105)/255, roughly (0.165, 0.267, 0.412).
				p1.put( "filterSplitTone.shadow", new Vector3 (42/255.f, 68.f/255, 105.f/255));
				p1.put( "filterSplitTone.highlight", new Vector3 (169/255.f, 198/255.f, 198/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "tone.copperblue";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				// tone.copperblue is the background of glass.mag8.
				p1.put( "filterSplitTone.shadow", new Vector3 (75/255.f, 95/255.f, 110/255.f));
				p1.put( "filterSplitTone.highlight", new Vector3 (230/255.f, 210/255.f, 170/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "tone.sepia";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				// tone.sepia pairs a dark shadow with a plain white highlight of (1,1,1).
				// glass.mag7 uses it as a background.
				p1.put( "filterSplitTone.shadow", new Vector3 (70/255.f, 60/255.f, 45/255.f));
				p1.put( "filterSplitTone.highlight", new Vector3 (1, 1, 1));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "tone.sepia_highlights1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				// The shadow channels are each 3/255, about 0.012, so this shadow is close to
				// black. glass.mag9 names this preset.
				p1.put( "filterSplitTone.shadow", new Vector3 (3/255.f, 3/255.f, 3/255.f));
				p1.put( "filterSplitTone.highlight", new Vector3 (250/255.f, 200/255.f, 147/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "tone.blue1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				// tone.blue1 also has a white highlight. glass.mag10 refers to it by id.
				p1.put( "filterSplitTone.shadow", new Vector3 (46/255.f, 89/255.f, 123/255.f));
				p1.put( "filterSplitTone.highlight", new Vector3 (1, 1, 1));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "tone.c1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				// tone.c1 to c10 continue the same split-tone layout with their own shadow and
				// highlight pairs.
				p1.put( "filterSplitTone.shadow", new Vector3 (38/255.f, 33/255.f, 106/255.f));
				p1.put( "filterSplitTone.highlight", new Vector3 (235/255.f, 29/255.f, 49/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "tone.c2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				p1.put( "filterSplitTone.shadow", new Vector3 (37/255.f, 34/255.f, 107/255.f));
				p1.put( "filterSplitTone.highlight", new Vector3 (116/255.f, 216/255.f, 111/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "tone.c3";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				p1.put( "filterSplitTone.shadow", new Vector3 (77/255.f, 30/255.f, 200/255.f));
				// The highlight (1, 245/255, 62/255), about (1, 0.961, 0.243), is shared with
				// tone.c6.
				p1.put( "filterSplitTone.highlight", new Vector3 (1, 245/255.f, 62/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "tone.c4";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				p1.put( "filterSplitTone.shadow",  new Vector3 (86/255.f, 38/255.f, 125/255.f));
				p1.put( "filterSplitTone.highlight", new Vector3 (246/255.f, 153/255.f, 75/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "tone.c5";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				p1.put( "filterSplitTone.shadow", new Vector3 (89/255.f, 7/255.f, 145/255.f));
				p1.put( "filterSplitTone.highlight", new Vector3 (134/255.f, 248/255.f, 210/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "tone.c6";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				p1.put( "filterSplitTone.shadow", new Vector3 (215/255.f, 34/255.f, 150/255.f));
				// Same highlight as tone.c3, paired with a different shadow.
				p1.put( "filterSplitTone.highlight", new Vector3 (1, 245/255.f, 62/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "tone.c7";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				p1.put( "filterSplitTone.shadow", new Vector3 (254/255.f, 71/255.f, 51/255.f));
				p1.put( "filterSplitTone.highlight", new Vector3 (1, 243/255.f, 64/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "tone.c8";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				p1.put( "filterSplitTone.shadow", new Vector3 (24/255.f, 55/255.f, 125/255.f));
				p1.put( "filterSplitTone.highlight", new Vector3 (245/255.f, 101/255.f, 103/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "tone.c9";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				p1.put( "filterSplitTone.shadow", new Vector3 (163/255.f, 30/255.f, 79/255.f));
				p1.put( "filterSplitTone.highlight", new Vector3 (132/255.f, 248/255.f, 210/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "tone.c10";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.SPLIT_TONE);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.8f);
				p1.put( "filterSplitTone.shadow", new Vector3 (107/255.f, 37/255.f, 133/255.f));
				p1.put( "filterSplitTone.highlight", new Vector3 (152/255.f, 229/255.f, 27/255.f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			// "tone" is inserted fifth with eighteen ids.
			presetsByCategory.put(new String(category), list);
		}
		// All twenty noir presets use Sketch_HARD with sigma_d 3.0, small_loop 1 and fillThresh
		// 0.3f. They differ in fill colour and, for the modern ones, a fore colour.
		category = "noir";
		{
			IconItem icon = IconRegistry.icons.get(category);
			// Block order gives ten single-colour presets followed by noir.modern1 to 10.
			ArrayList<String> list = new ArrayList<String>();
			{ String filterId = "noir.pink";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				// Channels may be written as plain floats or as value/255. Here 0.6f sits beside
				// 203/255.f, which is about 0.796.
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,0.6f,203/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.white";
				// noir.white uses a white fill and serves as pop.comic5's background.
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (1,1,1));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.red";
				// pop.comic6 uses noir.red as its background.
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (185/255.f, 19/255.f, 19/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.green";
				// pop.comic4 uses noir.green as its background.
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (178/255.f, 179/255.f, 13/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.amber";
				// pop.comic7 uses noir.amber as its background.
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (242/255.f, 201/255.f, 16/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.blue";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (20/255.f, 122/255.f, 176/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "noir.gold";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (223/255.f, 86/255.f, 11/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "noir.purple";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (252/255.f, 8/255.f, 184/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.blue2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (57/255.f, 46/255.f, 187/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.green2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				// 0/255.f is 0.0, so the red channel of this fill is zero.
				p1.put( "effectAbstraction.fill_color", new Vector3 (0/255.f, 240/255.f, 107/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "noir.modern1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				// The modern presets add "effectAbstraction.fore_color" next to the fill colour.
				// The single-colour noir presets above never set that key.
				p1.put( "effectAbstraction.fill_color", new Vector3 (249/255.f, 166/255.f, 26/255.f));
				p1.put( "effectAbstraction.fore_color", new Vector3 (146/255.f, 39/255.f, 143/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.modern2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (63/255.f, 200/255.f, 244/255.f));
				// A bare 0 in a Vector3 argument is an int promoted to float, the same as 0/255.f.
				p1.put( "effectAbstraction.fore_color", new Vector3 (237/255.f, 0, 140/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.modern3";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (255/255.f, 202/255.f, 0/255.f));
				p1.put( "effectAbstraction.fore_color", new Vector3 (238/255.f, 28/255.f, 37/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.modern4";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (58/255.f, 181/255.f, 74/255.f));
				p1.put( "effectAbstraction.fore_color", new Vector3 (146/255.f, 39/255.f, 143/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.modern5";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (255/255.f, 222/255.f, 0/255.f));
				p1.put( "effectAbstraction.fore_color", new Vector3 (237/255.f, 0, 140/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "noir.modern6";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				// noir.modern6 is named by pop.comic8, and noir.modern7 by pop.comic9.
				p1.put( "effectAbstraction.fill_color", new Vector3 (247/255.f, 148/255.f, 29/255.f));
				p1.put( "effectAbstraction.fore_color", new Vector3 (2/255.f, 83/255.f, 165/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.modern7";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (193/255.f, 215/255.f, 45/255.f));
				p1.put( "effectAbstraction.fore_color", new Vector3 (2/255.f, 83/255.f, 165/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.modern8";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (58/255.f, 181/255.f, 174/255.f));
				p1.put( "effectAbstraction.fore_color", new Vector3 (236/255.f, 27/255.f, 48/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "noir.modern9";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				p1.put( "effectAbstraction.fill_color", new Vector3 (255/255.f, 222/255.f, 0/255.f));
				p1.put( "effectAbstraction.fore_color", new Vector3 (0, 173/255.f, 239/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "noir.modern10";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "effectAbstraction.mode", AbstractionFilter.AbstractionMode.Sketch_HARD);
				p1.put( "effectAbstraction.sigma_d", 3.0f);
				p1.put( "effectAbstraction.small_loop", 1);
				// This fill repeats noir.modern7's, and the fore colour repeats modern1's and
				// modern4's.
				p1.put( "effectAbstraction.fill_color", new Vector3 (193/255.f, 215/255.f, 45/255.f));
				p1.put( "effectAbstraction.fore_color", new Vector3 (146/255.f, 39/255.f, 143/255.f));
				p1.put( "effectAbstraction.fillThresh", 0.3f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new AbstractionFilter(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			// "noir" is the sixth key, with twenty ids.
			presetsByCategory.put(new String(category), list);
		}
		
		// The glass block registers twenty-one GlassEffect presets, all listed: mag1 to mag10,
		// then blur1 to blur11.
		category = "glass";
		{
			IconItem icon = IconRegistry.icons.get(category);
			ArrayList<String> list = new ArrayList<String>();
			{ String filterId = "glass.mag1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Each glass preset sets three per-channel "ior" floats, with red above green
				// above blue. The red value falls across mag1 to mag4: about 0.870, 0.8, 0.741 and
				// 0.690.
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);	
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "glass.mag2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// mag2 keeps the same red-to-blue ordering at lower values than mag1.
				p1.put( "glass.ior_red", 0.8f);	
				p1.put( "glass.ior_green", 0.7974482f);	
				p1.put( "glass.ior_blue", 0.7949126f);	
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "glass.mag3";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Third step of the series, red about 0.741.
				p1.put( "glass.ior_red", 0.7407407f);	
				p1.put( "glass.ior_green", 0.73855245f);	
				p1.put( "glass.ior_blue", 0.736377f);	
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};	
			
			{ String filterId = "glass.mag4";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Fourth step, red about 0.690.
				p1.put( "glass.ior_red", 0.6896551f);	
				p1.put( "glass.ior_green", 0.6877579f);	
				p1.put( "glass.ior_blue", 0.68587106f);	
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};	
					
			{ String filterId = "glass.mag5";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// mag5 to mag10 reuse mag1's three values and add a background effect and a
				// circle.
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);	
				// The background effect is a preset id string. "tone.browncream" is registered
				// earlier in this method by the tone block.
				p1.put( "param.background_effect", "tone.browncream");
				// libGDX Circle's constructor takes x, y and radius, so this is centre (0.8, 0.45)
				// with radius 0.55. mag5 to mag10 all use it.
				p1.put( "glass.circle", new Circle(0.8f, 0.45f, 0.55f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "glass.mag6";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);
				// Same as glass.mag5 apart from the background id, "tone.bluewhite".
				p1.put( "param.background_effect", "tone.bluewhite");
				p1.put( "glass.circle", new Circle(0.8f, 0.45f, 0.55f));
				
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};	
			{ String filterId = "glass.mag7";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);
				// Background "tone.sepia".
				p1.put( "param.background_effect", "tone.sepia");
				p1.put( "glass.circle", new Circle(0.8f, 0.45f, 0.55f));
				
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "glass.mag8";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);
				// Background "tone.copperblue".
				p1.put( "param.background_effect", "tone.copperblue");
				p1.put( "glass.circle", new Circle(0.8f, 0.45f, 0.55f));
				
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};	
			{ String filterId = "glass.mag9";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);
				// Background "tone.sepia_highlights1".
				p1.put( "param.background_effect", "tone.sepia_highlights1");
				p1.put( "glass.circle", new Circle(0.8f, 0.45f, 0.55f));
				
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "glass.mag10";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);
				// Background "tone.blue1", the last of the tone-backed glass presets.
				p1.put( "param.background_effect", "tone.blue1");
				p1.put( "glass.circle", new Circle(0.8f, 0.45f, 0.55f));
				
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "glass.blur1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);	
				// The blur presets all name the internal "enhance.quickblur1" as background,
				// registered near the end of the enhance block.
				p1.put( "param.background_effect", "enhance.quickblur1");
				// A centred circle, (0.5, 0.5) with radius 0.2, shared by blur1 to blur11.
				p1.put( "glass.circle", new Circle(0.5f, 0.5f, 0.2f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "glass.blur2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// blur2 to blur11 turn on "param.enable_blend" and give a blend colour. blur1 sets
				// neither key and differs from them only in that.
				p1.put( "param.enable_blend" , true);
				// Blend colours follow the same value/255 form. Here it is about (0.600, 0.773,
				// 0.424).
				p1.put( "param.glass.blend",  new Vector3( 153/255.f, 197/255.f, 108/255.f));
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);	
				p1.put( "param.background_effect", "enhance.quickblur1");
				p1.put( "glass.circle", new Circle(0.5f, 0.5f, 0.2f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};	
			
			{ String filterId = "glass.blur3";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "param.enable_blend" , true);
				p1.put( "param.glass.blend",  new Vector3( 140/255.f, 198/255.f, 218/255.f));
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);	
				p1.put( "param.background_effect", "enhance.quickblur1");
				p1.put( "glass.circle", new Circle(0.5f, 0.5f, 0.2f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};	
			
			{ String filterId = "glass.blur4";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "param.enable_blend" , true);
				p1.put( "param.glass.blend",  new Vector3( 250/255.f, 173/255.f, 65/255.f));
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);	
				p1.put( "param.background_effect", "enhance.quickblur1");
				p1.put( "glass.circle", new Circle(0.5f, 0.5f, 0.2f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "glass.blur5";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "param.enable_blend" , true);
				p1.put( "param.glass.blend",  new Vector3( 118/255.f, 178/255.f, 56/255.f));
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);	
				p1.put( "param.background_effect", "enhance.quickblur1");
				p1.put( "glass.circle", new Circle(0.5f, 0.5f, 0.2f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "glass.blur6";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "param.enable_blend" , true);
				// 255/255.f evaluates to 1.0, so the blue channel is at full value.
				p1.put( "param.glass.blend",  new Vector3( 127/255.f, 166/255.f, 255/255.f));
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);	
				p1.put( "param.background_effect", "enhance.quickblur1");
				p1.put( "glass.circle", new Circle(0.5f, 0.5f, 0.2f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "glass.blur7";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "param.enable_blend" , true);
				p1.put( "param.glass.blend",  new Vector3( 255/255.f, 153/255.f, 94/255.f));
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);	
				p1.put( "param.background_effect", "enhance.quickblur1");
				p1.put( "glass.circle", new Circle(0.5f, 0.5f, 0.2f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "glass.blur8";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "param.enable_blend" , true);
				p1.put( "param.glass.blend",  new Vector3( 145/255.f, 229/255.f, 214/255.f));
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);	
				p1.put( "param.background_effect", "enhance.quickblur1");
				p1.put( "glass.circle", new Circle(0.5f, 0.5f, 0.2f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "glass.blur9";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "param.enable_blend" , true);
				p1.put( "param.glass.blend",  new Vector3( 254/255.f, 196/255.f, 195/255.f));
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);	
				p1.put( "param.background_effect", "enhance.quickblur1");
				p1.put( "glass.circle", new Circle(0.5f, 0.5f, 0.2f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "glass.blur10";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "param.enable_blend" , true);
				// 1.f is written directly for the blue channel and equals 255/255.
				p1.put( "param.glass.blend",  new Vector3( 189/255.f, 246/255.f, 1.f));
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);	
				p1.put( "param.background_effect", "enhance.quickblur1");
				p1.put( "glass.circle", new Circle(0.5f, 0.5f, 0.2f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "glass.blur11";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "param.enable_blend" , true);
				p1.put( "param.glass.blend",  new Vector3( 228/255.f, 188/255.f, 250/255.f));
				p1.put( "glass.ior_red", 0.86956525f);	
				p1.put( "glass.ior_green", 0.8665511f);	
				p1.put( "glass.ior_blue", 0.8635579f);	
				p1.put( "param.background_effect", "enhance.quickblur1");
				p1.put( "glass.circle", new Circle(0.5f, 0.5f, 0.2f));
				FilterEntry p = new FilterEntry(filterId, label, p1, new GlassEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			
			// "glass" is the seventh key, with twenty-one ids.
			presetsByCategory.put(new String(category), list);
		}
		
		// The pop block lists all seventeen presets it registers: nine ComicProcessor presets,
		// then eight DotsEffect presets.
		category = "pop";
		{
			IconItem icon = IconRegistry.icons.get(category);
			ArrayList<String> list = new ArrayList<String>();
			{ String filterId = "pop.comic1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Only comic1 and comic2 set "dots_scale_r" and "param.online". comic3 to comic9
				// set only a background id.
				p1.put( "dots_scale_r", 12.f);
				// "art.face1" is the Constant-mode blend preset from the effect block, already
				// registered above.
				p1.put( "param.background_effect", "art.face1");
				// "param.online" is 0.5f here and -0.5f in comic2. The art block's internal
				// presets use the same key with 0.3f and -0.2f.
				p1.put( "param.online", 0.5f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new ComicProcessor(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.comic2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "dots_scale_r", 12.f);
				// Background "art.80s", the CRAYON abstraction preset from the effect block.
				p1.put( "param.background_effect",  "art.80s");
				p1.put( "param.online", -0.5f);
				FilterEntry p = new FilterEntry(filterId, label, p1, new ComicProcessor(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.comic3";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// Names the unlisted "orientation.normal". Registration, not listing, is what
				// makes an id usable here.
				p1.put( "param.background_effect", "orientation.normal");
				FilterEntry p = new FilterEntry(filterId, label, p1, new ComicProcessor(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.comic4";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// comic4 to comic9 vary only this background id, all pointing into the noir block.
				p1.put( "param.background_effect", "noir.green");
				FilterEntry p = new FilterEntry(filterId, label, p1, new ComicProcessor(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.comic5";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "param.background_effect", "noir.white");
				FilterEntry p = new FilterEntry(filterId, label, p1, new ComicProcessor(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.comic6";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "param.background_effect", "noir.red");
				FilterEntry p = new FilterEntry(filterId, label, p1, new ComicProcessor(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.comic7";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "param.background_effect", "noir.amber");
				FilterEntry p = new FilterEntry(filterId, label, p1, new ComicProcessor(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.comic8";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// noir.modern6 is one of the two modern presets, with modern7, that carry the (2,
				// 83, 165)/255 fore colour.
				p1.put( "param.background_effect", "noir.modern6");
				FilterEntry p = new FilterEntry(filterId, label, p1, new ComicProcessor(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.comic9";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "param.background_effect", "noir.modern7");
				FilterEntry p = new FilterEntry(filterId, label, p1, new ComicProcessor(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			
			{ String filterId = "pop.dots1";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				// The dots presets set a scale and a mode. UNIFORM runs 24, 16, 12, 8 across dots1
				// to 4.
				p1.put( "dots_scale_r", 24.f);
				p1.put( "dots_mode", DotsEffect.DotsMode.UNIFORM);
				FilterEntry p = new FilterEntry(filterId, label, p1, new DotsEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.dots2";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "dots_scale_r", 16.f);
				p1.put( "dots_mode", DotsEffect.DotsMode.UNIFORM);
				FilterEntry p = new FilterEntry(filterId, label, p1, new DotsEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.dots3";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "dots_scale_r", 12.f);
				p1.put( "dots_mode", DotsEffect.DotsMode.UNIFORM);
				FilterEntry p = new FilterEntry(filterId, label, p1, new DotsEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.dots4";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "dots_scale_r", 8.f);
				p1.put( "dots_mode", DotsEffect.DotsMode.UNIFORM);
				FilterEntry p = new FilterEntry(filterId, label, p1, new DotsEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.dots5";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "dots_scale_r", 32.f);
				// DYNAMIC runs 32, 24, 12, 8 across dots5 to 8, so the largest dots scale is in
				// this preset.
				p1.put( "dots_mode", DotsEffect.DotsMode.DYNAMIC);
				FilterEntry p = new FilterEntry(filterId, label, p1, new DotsEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.dots6";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "dots_scale_r", 24.f);
				p1.put( "dots_mode", DotsEffect.DotsMode.DYNAMIC);
				FilterEntry p = new FilterEntry(filterId, label, p1, new DotsEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.dots7";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "dots_scale_r", 12.f);
				p1.put( "dots_mode", DotsEffect.DotsMode.DYNAMIC);
				FilterEntry p = new FilterEntry(filterId, label, p1, new DotsEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			{ String filterId = "pop.dots8";
				String label = bundle.get(filterId);
				String icon_path = filterId+".png";
				p1.clear();
				p1.put( "dots_scale_r", 8.f);
				p1.put( "dots_mode", DotsEffect.DotsMode.DYNAMIC);
				FilterEntry p = new FilterEntry(filterId, label, p1, new DotsEffect(p1), icon_path);
				FilterRegistry.register(filterId, p);
				list.add(new String(filterId));
			};
			// "pop" is the eighth and last key. After this put the map holds eight categories with
			// 113 listed ids, while 119 presets have been registered.
			presetsByCategory.put(new String(category), list);
		}
	}
}
