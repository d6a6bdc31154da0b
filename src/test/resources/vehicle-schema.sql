CREATE TABLE vehicle (id INT PRIMARY KEY, plate VARCHAR(20) NOT NULL UNIQUE, speed INT);
INSERT INTO vehicle (id, plate, speed) VALUES (1, 'A001', 10);
INSERT INTO vehicle (id, plate, speed) VALUES (2, 'A002', 20);
INSERT INTO vehicle (id, plate, speed) VALUES (3, 'A003', 30);
INSERT INTO vehicle (id, plate, speed) VALUES (4, 'A004', 40);
INSERT INTO vehicle (id, plate, speed) VALUES (5, 'A005', 50);
