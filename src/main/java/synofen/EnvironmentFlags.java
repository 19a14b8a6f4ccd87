package synofen;

public class EnvironmentFlags {
    /**
     * The cloud phone ROM registers the system service that OperationBridge sends to.
     */
    public static boolean isRomEnvironment() {
        return ServiceLocator.getService("RedfingerRomService") != null;
    }

    /**
     * Debug mode is the ROM environment, as OperationBridge.isDebugMode() answers.
     */
    public static boolean isDebugMode() {
        return isRomEnvironment();
    }
}
