package cn.com.norvivel.oneyear.config;

/**
 * 产品配置
 */
public class Configuration {

	/**
	 * 产品级常量，APIValue 继承这些常量
	 */
	public interface ProductProfile {
		/**
		 * false：https 请求用显式的 SchemeRegistry 和系统默认的证书、主机名验证；
		 * true：直接用 DefaultHttpClient
		 */
		boolean IsNeedSSLValidate = false;
	}
}
