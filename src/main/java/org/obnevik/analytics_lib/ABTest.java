/*
 * Assigns this installation to one variation of a single A/B test and keeps it. init records the
 * test name, shares that sum to 100 and a minimum version code, and getVariation throws unless
 * init ran first. On the first call, getVariation reads a saved variation from the "ab_test"
 * preferences. If none is saved, installs at or above the threshold get a random weighted pick
 * that is reported to AppMetrica, and older ones get OutOfTest. The result is saved so later
 * launches keep it. All state is static and shared process-wide.
 */
package org.obnevik.analytics_lib;

import android.content.Context;
import android.content.SharedPreferences;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import app.core.StringUtils;
import app.core.AppInfo;
import app.core.AnalyticsTracker;

abstract public class ABTest {

    public enum Variation {
        Default,
        OutOfTest,
        Control,
        Test,
        Test1,
        Test2,
        Test3,
        Test4
    }

    public static class VariationShare {
        public int    share;
        public String name;

        public VariationShare( int share, String name ) {
            this.share = share;
            this.name = name;
        }
    }

    /**
     * Cached in memory after the first getVariation call, so preferences are read at most once per
     * process.
     */
    public static Variation                   currentVariation;
    public static String                      testName;
    public static int                         threshold;
    public static HashMap<Variation, VariationShare> variations;

    /**
     * Builds a list with one entry per share point, so after init's check it holds 100 entries,
     * and a uniform random index picks one. With Control 30 and Test 70, index 45 falls among the
     * Test entries. Inserting at sum + i always appends, because the list's size equals sum + i at
     * that moment.
     */
    public static Variation pickVariation() {
        ArrayList< Variation > distribution = new ArrayList<>();
        int                    sum          = 0;

        for ( Map.Entry< Variation, VariationShare > entry : variations.entrySet() ) {
            for ( int i = 0; i < entry.getValue().share; ++i ) {
                distribution.add( sum + i, entry.getKey() );
            }
            sum += entry.getValue().share;
        }

        Random random = new Random();

        return distribution.get( random.nextInt( sum ) );
    }

    public static String getPreferenceKey() {
        return testName + "_variation";
    }

    public static SharedPreferences getPreferences( Context context ) {
        return context.getSharedPreferences( "ab_test", Context.MODE_PRIVATE );
    }

    /**
     * Skips null, OutOfTest and Default, and sends only while AnalyticsTracker is activated.
     */
    public static void reportVariation() {
        if (currentVariation == null)
            return;
        if (currentVariation == Variation.OutOfTest || currentVariation == Variation.Default)
            return;
        // The reported value is "testName: variation name".
        String variation = describeVariation(currentVariation);
        if (AnalyticsTracker.INSTANCE.isActivated())
            AppMetrica.reportUserProfile(UserProfile.newBuilder().
                    apply(Attribute.customString("АБ–тест").withValue(variation)).build());
    }

    /**
     * Falls back to the enum name when the variation has no share entry, as for OutOfTest.
     */
    public static String getVariationName( Context context ) {
        Variation variation = getVariation( context );
        VariationShare share = variations.get( variation );
        return share != null ? share.name : variation.name();
    }

    public static String describeVariation( Variation variation ) {
        // The variation must be a key in variations, otherwise get returns null and .name throws.
        // reportVariation filters out Default and OutOfTest before calling this.
        return testName + ": " + variations.get( variation ).name;
    }

    /**
     * synchronized, so concurrent first calls still pick and save only one variation.
     */
    public static synchronized Variation getVariation( Context context ) {
        if ( testName == null ) {
            throw new InvalidParameterException( "Initialize testName" );
        }

        if ( variations == null ) {
            throw new InvalidParameterException( "Initialize variations" );
        }

        if ( currentVariation == null ) {
            SharedPreferences preferences = getPreferences( context );
            // A missing key yields Default. A stored string that is not an enum constant makes
            // valueOf throw IllegalArgumentException.
            currentVariation = Variation.valueOf( preferences.getString( getPreferenceKey(), Variation.Default.name() ) );

            if ( currentVariation == Variation.Default ) {
                if ( AppInfo.getVersionCode( context ) >= threshold ) {
                    currentVariation = pickVariation();
                    reportVariation();
                }
                else {
                    currentVariation = Variation.OutOfTest;
                }

                // OutOfTest is saved as well, so an install below the threshold stays out of the
                // test even after an update raises its version code.
                getPreferences( context ).edit().putString( getPreferenceKey(), currentVariation.name() ).apply();
            }
        }

        return currentVariation;
    }

    public static void init( String name, HashMap<Variation, VariationShare> vars, int minVersion ) {
        // Once testName is set, any later call throws.
        if ( !StringUtils.isEmpty( testName ) ) {
            throw new IllegalStateException( "You should invoke ABTest.init() only once on app. One test per version." );
        }

        if ( StringUtils.isEmpty( name ) ) {
            throw new InvalidParameterException( "Empty test name" );
        }

        // At least two variations are required.
        if ( vars == null || vars.size() <= 1 ) {
            throw new InvalidParameterException( "Need more variations" );
        }

        if ( vars.containsKey( Variation.Default ) || vars.containsKey( Variation.OutOfTest ) ) {
            throw new InvalidParameterException( "This variation shouldn't be here" );
        }

        int sum = 0;

        for ( VariationShare variationShare : vars.values() ) {
            sum += variationShare.share;
        }

        // Shares must total exactly 100; for example, 50 + 40 is rejected.
        if ( sum != 100 ) {
            throw new InvalidParameterException( "Shares amount should be 100" );
        }

        for ( Map.Entry< Variation, VariationShare > entry : vars.entrySet() ) {
            if ( StringUtils.isEmpty( entry.getValue().name ) ) {
                throw new InvalidParameterException( "Empty variation name" );
            }
        }

        // All fields are assigned only after every check passes, so a rejected call leaves the
        // state unset.
        testName = name;
        threshold = minVersion;
        variations = vars;
    }
}
