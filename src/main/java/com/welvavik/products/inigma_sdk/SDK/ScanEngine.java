package com.welvavik.products.inigma_sdk.SDK;

import android.app.Activity;
import android.graphics.Rect;

import com.welvavik.products.inigma_sdk.SDK.Core.CEngine;
import com.welvavik.products.inigma_sdk.SDK.Core.DecodeListener;
import com.welvavik.products.inigma_sdk.SDK.Core.KeyStorage;
import com.welvavik.products.inigma_sdk.SDK.Core.LicenseKeyStore;

public class ScanEngine implements FrameListener, ContentCallback, KeyStorage, DecodeListener {

    /* Перечисление полей */
    public static boolean initialized; // Служебный флаг состояния
    public static Activity activity = null; // Активность, в которой используетсся класс сканирования
    private ScanListener listener; // Заданный пользователем обработчик результата
    public static Object lock = new Object(); // Объект синхронизации

    static CEngine engine = null; // Движок распознавания
    static LicenseKeyStore keyStore = null; // Управление ключами лицензии

    PreviewLayout reader; // Отображение объекта управления интерфейсом
    boolean licenseRequested; // Флаг - запрос ключа лицензии уже выполнялся

    int featureFlags; // Кэш c флагами возможностей модуля
    int enabledMask; // Маска типов штрих-кода для распознавания
    int scanTimeout; // таймаут сканирования по неактивности
    int idleCounter; // счетчик таймаута по неактивности

    HttpFetcher fetchThread; // Объект управления загрузкой данных по сети

    final boolean enabled;

    // Базовый адрес сервера лицензий (настройка inigma.license.url)
    static String licenseUrl = System.getProperty("inigma.license.url", "http://lic.license-server.example/lic/codekey.aspx?proj=");

    static char hexDigit(char value) {
        switch (value) {
            case '\n':
                return 'A';
            case '\013':
                return 'B';
            case '\f':
                return 'C';
            case '\r':
                return 'D';
            case '\016':
                return 'E';
            case '\017':
                return 'F';
        }
        return (char) (value + '0');
    }

    static ScanListener getListener(ScanEngine engine) {
        return engine.listener;
    }

    // Кодирование для передачи в сеть
    static String urlEncode(String text)
    {
        if (text == null) {
            return "";
        }
        String encoded = "";
        for (int i = 0; ; i++)
        {
            if (i >= text.length()) {
                break;
            }
            char c = text.charAt(i);
            if (((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == '-') || (c == '_') || (c == '.') || (c == '!') || (c == '~') || (c == '*') || (c == ')') || (c == '(') || (c == '\'')) {
                encoded = encoded + c;
            } else {
                encoded = encoded + "%";
                encoded = encoded + hexDigit((char) (c >> '\004'));
                encoded = encoded + hexDigit((char) (c & 0xF));
            }
        }
        return encoded;
    }

    // Событие окончания сканирования от движка распознавания
    @Override
    public void onDone() {
        // Запрос следующего кадра у камеры
        CameraController.requestFrame();
    }

    // Обработчик события ошибки декодирования
    @Override
    public void onResultCode(final int code)
    {
        // Остановка процесса сканирования
        stopScan();
        // Общая ошибка
        scheduleError(-8);
    }

    // Обработчик для события декодирования
    @Override
    public void onDecode(int eventCode, int symbolType, int symbolCount, int symbolVersion, final byte[] data, int dataLength)
    {
        if (eventCode == 1)
        {
            reader.hidePreview();
            notifyResult(symbolType, data);
        }
    }

    // Обработчик результата декодирования
    public void notifyResult(int enginecode, byte[] result) {
        stopScan();
        int code = 0;
        switch (enginecode) {
            case 1:
                code = 4;
                break;
            case 2:
                code = 5;
                break;
            case 4:
                code = 1;
                break;
            case 5:
                code = 2;
                break;
            case 6:
                code = 3;
                break;
            case 7:
                code = 6;
                break;
            case 8:
                code = 7;
                break;
        }
        scheduleResult(code, result);

    }

    // Конструктор
	public ScanEngine(Activity activity, ScanListener sc) {
        int flag = sdk_interface.orientationFlag;

        /* Инициализация свойств */
        featureFlags = 0; // Нет кэшированных признаков
        enabledMask = 0; // нет выбранных для распознавания
        scanTimeout = 45; // Таймаут 45 секунд
        fetchThread = null; // Нет объекта управления загрузкой
        idleCounter = 0; // нет таймаута по неактивности
        enabled = true;


        /* Знакомимся с активностью и обработчиком результата */
		init(activity, sc);

      /* Если не проинициализирован блок управления лицензией, время запускать */
      if (keyStore == null) keyStore = new LicenseKeyStore(this, 7442379); // создаем

      /* Инициализация объекта управления интерфейсом */
      reader = new PreviewLayout(activity, this);

      /*  Инициализация и запуск нити таймаута сканирования по неактивности */
      new ScanTimeoutThread(this, activity).start();

      if (initialized) {
          flag++;
          sdk_interface.orientationFlag = flag;
      }
    }

        public void init(Activity act, final ScanListener scanListener) {

        // Запоминаем параметры
        activity = act;
        listener = scanListener;

    }

    public void scan(Rect rect, int mask, int timeout) {
        synchronized (lock) {
            // Если заданы корректные границы
            if (reader.updateBounds(rect)) {
                // Разрешенные для распознавания типы
                this.enabledMask = mask;
                this.scanTimeout = timeout;

                // Если лицензионный ключ не определен или лицензия не подходит
                if (!this.keyStore.hasKey() || !this.checkLicense()) {
                    // Запрашиваем лицензию
                    requestLicense();
                    if (sdk_interface.orientationFlag != 0) startEngine();
                } else {
                    // Запускаем сканирование
                    startEngine();
                }
            } else {
                // Формируем исключение
                scheduleError(-7);
            }
        }
    }

    // Обработчик события получения лицензионного ключа он сервера
    @Override
    public void onContent(final byte[] content) {

      int flag = sdk_interface.orientationFlag;
      if (this.keyStore.setKey(content)) // есть лицензионный ключ
      {
          this.reader.clearOverlay(true);
          this.licenseRequested = false; // сбрасываем флаг запроса лицензии
          // Если с полученным ключом можно продолжать работу
          if (this.checkLicense())  {
              // Запускаем сканирование
              startEngine();
              if (flag == 0) return;
          }

          // Лицензия не подходит
          scheduleError(-5);
          if (flag == 0) return;
      }
      // Убираем признак запроса лицензии
      this.reader.clearOverlay(false);
      this.licenseRequested = false; // сбрасываем флаг запроса лицензии
      // Формируем исключение
      scheduleError(-6);
    }

    /* Реализация интерфейса KeyStorage для хранения ключа лицензии в файле */
    @Override
    public boolean saveKey(final String name, final byte[] data) {
        // Просто возвращаем результат записи в файл
        return FileStore.writeFile(activity, name, data);
    }

    // Обработчик события получения кадра для распознавания
    @Override
    public boolean onFrame(byte[] frame, int width, int height) {
        // Передаем кадр в рабочий процесс движка распознавания. Обратный вызов
        // onDecode осуществляется внутри библиотеки самостоятельно
        return this.engine.decode(frame, width, height);
    }

    @Override
    public byte[] loadKey(final String name) {
        // Просто возвращаем результат чтения из файла
        return FileStore.readFile(activity, name);
    }

    // Обработчик для запуска движка распознавания
    void startEngine() {

        int flag = sdk_interface.orientationFlag;
        int mask = 0;
        if ((enabledMask & 1) != 0)  // Если запрошено распознавание EAN8
        {
            if ((featureFlags & 1) != 0)  // Распознавание данного типа включено в лицензионном ключе
            {
                mask |= 4;
            }
        }
        if ((enabledMask & 2) != 0)  // Если запрошено распознавание EAN13
        {
            if ((featureFlags & 2) != 0)  // Распознавание данного типа включено в лицензионном ключе
                mask = mask | 8;  // включаем флаг
        }
        if ((enabledMask & 0x40) != 0)  // Если запрошено распознавание PDF417
        {
            if ((featureFlags & 0x40) != 0)  // Распознавание данного типа включено в лицензионном ключе
                mask = mask | 0x40; // включаем флаг
        }
        if ((enabledMask & 8) != 0) {
            if ((featureFlags & 8) != 0) {
                mask = mask | 1;
            }
        }
        if ((enabledMask & 0x10) != 0) {
            if ((featureFlags & 0x10) != 0) {
                mask |= 2;
            }
        }
        if ((enabledMask & 4) != 0) {
            if ((featureFlags & 4) != 0) {
                mask |= 0x10;
            }
        }
        if ((enabledMask & 0x20) != 0) {
            if ((featureFlags & 0x20) != 0) {
                mask |= 0x20;
            }
        }
        if ((enabledMask & 0x1000) != 0) {
            if ((featureFlags & 0x1000) != 0) {
                mask |= 0x80;
            }
        }

        if (this.engine == null) {
            this.engine = new CEngine(mask, this);
            if (flag != 0) {
                initialized = !initialized;
                this.engine.setListener(this);
            }
        } else {
            this.engine.setListener(this);
            this.engine.symbolMask = mask;
        }
        this.engine.init();
        // Предельный размер кадра в точках зависит от выбранных типов кодов
        int maxPixels = 0x15180;
        if (((mask & 0x10) != 0) ||
                ((mask & 0x20) != 0) ||
                ((mask & 0x40) != 0)) {
            maxPixels <<= 2;
        }

        reader.setMaxPixels(maxPixels);
        reader.showPreview(CEngine.isSupported());
        this.idleCounter = this.scanTimeout; // устанавливаем начальное значение счетчика простоя
    }

    // Метод для передачи обработчику ошибки
    void scheduleError(int error) {
        // Создаем нить для асинхронного вызова заданного пользователем обработчика
        new MessageThread(this, error).start();
    }

    // Метод для передачи обработчику результата декодирования
    void scheduleResult(int type, byte[] data) {
        // Создаем нить для асинхронного вызова заданного пользователем обработчика
        new ResultThread(this, type, data).start();
    }

    // Метод для остановки сканирования
    public void stopScan()
    {
        // Блокируем для всех остальных параллельных потоков
        synchronized (lock) {
            try {
                // Прибиваем счетчик обнаружения простоя, во избежание вызова таймаута
                this.idleCounter = 0;

                this.reader.hidePreview(); // Отключаем интерфейс управления камерой
                // Отключаем и прибиваем объект управления загрузкой данных по сети
                if (this.fetchThread != null) { // Если имеется активный объект сетевой загрузки
                    this.fetchThread.reset(); // Останавливаем
                    this.fetchThread = null; // Сбрасываем
                }

                if (this.engine != null) { // Если имеется запущенный движок распознавания
                    this.engine.release(); // Останавливаем движок
                }

            } catch (Throwable thr) {
                System.out.println("SDK.StopScan: " + thr.toString());
            }
        }
        System.gc();
    }

    // Метод для ручного сброса внутреннего состояния объекта
    public void reset() {

        synchronized (lock) // Ждем окончания всех остальных потоков работы
        {
            // Останавливаем сканирование, прибиваем все активные объекты
            stopScan();
            // Сбрасываем ключ лицензии
            this.keyStore.refresh();
        }
    }

    /* Обработчик запроса лицензионной информации */
    void requestLicense() {
        // Флаг - запрос уже производился, если да - выходим
        if (this.licenseRequested) return;
        reader.showCamera();
        // Создаем строку для запроса данных лицензии
        String url = new String();
        String model = DeviceInfo.deviceModel;
        String id = DeviceInfo.deviceId;
        // Формируем полный запрос
        // Вначале базовый путь
        url += licenseUrl;
        // К данным стандартного запроса добавляем идентификатор проекта
        url += "7442379";
        // Далее значение идентификатора модели
        url += "&dev=";
        url = url + ScanEngine.urlEncode(model);
        // В завершение идентификатор устройства
        url += "&uid=";
        url += ScanEngine.urlEncode(id);
        // создаем объект управления загрузкой (нить) и передаем ему URL
        this.fetchThread = new HttpFetcher(this);
        this.licenseRequested = true;  // Поднимаем флаг

        fetchThread.startFetch(url);
    }

    // Обработчик проверки правильности лицензии
    // (Если весь список полей присутствует корректно - вернем истину)
    boolean checkLicense() {
        // Обнуляем кэш на всякий случай
        this.featureFlags = 0;

        // Убеждаемся в наличии подписи в полученной лицензии
        // LICENSE/LIC
        String s = this.keyStore.decrypt("LICENSE");
        if (s == null) {
            s = this.keyStore.decrypt("LIC");
            if (s == null) return false;
        }
        // PROJECT/PROJ
        s = this.keyStore.decrypt("PROJECT");
        if (s == null) {
            s = keyStore.decrypt("PROJ");
            if (s == null) return false;
        }
        // Убеждаемся, что лицензия пришла на правильный проект
        if (!s.equals("7442379")) return false;
        // IMEI
        s = this.keyStore.decrypt("IMEI");
         if (s == null) return false;
        // Убеждаемся в совпадении значения поля IMEI лицензии с идентификатором устройства
        if (!s.equals(DeviceInfo.deviceId)) return false;

        // EXPIRY/EXP
        s = this.keyStore.decrypt("EXPIRY");
        if (s == null) {
            s = this.keyStore.decrypt("EXP");
            if (s == null) return false;
        }

        SimpleDate expdate = new SimpleDate(s);
        SimpleDate today = new SimpleDate();

        // Если срок текущей лицензии не выдержан
        if ((today.getYear() > expdate.getYear())  ||
                ((today.getYear() == expdate.getYear()) && (today.getMonth() > expdate.getMonth()))  ||
                ((today.getYear() == expdate.getYear()) &&
                        (today.getMonth() == expdate.getMonth()) &&
                        (today.getDay() > expdate.getDay()))) return false;

        // Теперь разбираем поля разрешенных признаков
        if (keyStore.decrypt("EAN8") != null) {
            this.featureFlags = this.featureFlags | 1;
        }
        if (keyStore.decrypt("EAN13") != null) {
            this.featureFlags = this.featureFlags | 2;
        }
        if (keyStore.decrypt("EAN39") != null) {
            this.featureFlags = this.featureFlags | 0x20;
        }
        if (keyStore.decrypt("EAN128")!= null) {
            this.featureFlags = this.featureFlags | 4;
        }
        // DATAMATRIX/DM
        s = this.keyStore.decrypt("DATAMATRIX");
        if (s == null) {
            s = this.keyStore.decrypt("DM");
            if (s != null) {
                this.featureFlags = this.featureFlags | 0x10;
            }
        } else {
            this.featureFlags = this.featureFlags | 0x10;
        }
        if (this.keyStore.decrypt("QR") != null) { // QR
            this.featureFlags = this.featureFlags | 8;
        }
        // PDF417/PDF
        s = keyStore.decrypt("PDF417");
        if (s == null) {
            s = keyStore.decrypt("PDF");
            if (s != null) {
                this.featureFlags = this.featureFlags | 0x40;
            }
        } else {
            this.featureFlags = this.featureFlags | 0x40;
        }

        // REVERSEBW/RBW
        s = keyStore.decrypt("REVERSEBW");
        if (s == null) {
            s = keyStore.decrypt("RBW");
            if (s != null) {
                this.featureFlags = this.featureFlags | 0x1000;
            }
        } else {
            this.featureFlags = this.featureFlags | 0x1000;
        }

        return true;
    }
}
