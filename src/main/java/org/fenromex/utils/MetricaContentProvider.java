package main.java.org.fenromex.utils;

/**
 * Yandex metrica
 */
public class MetricaContentProvider extends com.yandex.metrica.MetricaContentProvider {
}
